/*
 * Supplies Hibernate with the JDBC connection held by the user that MulSubFil reports as current,
 * rather than opening connections itself, while configure and close only log. A connection is
 * switched to auto-commit when handed out, and auto-commit is turned off just before it is closed.
 */
package peldaria.auth.helper;

import peldaria.auth.MulSubFil;
import peldaria.auth.Usuario;

import net.sf.hibernate.connection.ConnectionProvider;

public class HibernateConProv implements ConnectionProvider {

    public HibernateConProv() {
    }

    public void close() {
        System.out.println("ConProv - Me estan cerrando");
    }

    public void closeConnection(java.sql.Connection con) {
        try {
            con.setAutoCommit(false);
            con.close();
        } catch (Exception ex) {
            System.out.println("ConProv - Error al cerrar la conex= " + ex.getMessage());
        }
    }

    public void configure(java.util.Properties props) {
        System.out.println("ConProv - Me estan configurando");
    }

    // Hands out the connection held by the current user, if any.
    public java.sql.Connection getConnection() {
        java.sql.Connection con = null;
        Usuario usr = MulSubFil.getCurrentUser();
        if (usr != null) {
            con = usr.getConexion();
            // With no current user, or a user without a connection, null is returned. A failure to
            // set auto-commit is ignored, so the connection is returned anyway.
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                } catch (Exception ex) {

                }
            }
        }
        return con;
    }
}

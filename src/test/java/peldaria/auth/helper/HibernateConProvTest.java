/*
 * Tests the connection provider against the thread's current user: no user gives null, otherwise
 * the user's own connection is handed out with auto-commit turned back on, and closing sets
 * auto-commit off before the close.
 */
package peldaria.auth.helper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.sql.Connection;

import org.junit.Test;
import org.mockito.InOrder;

import peldaria.auth.MulSubFil;
import peldaria.auth.Usuario;

public class HibernateConProvTest {

    private HibernateConProv prov = new HibernateConProv();

    @Test
    public void sinUsuarioNoHayConexion() {
        MulSubFil.setCurrentUser(null);
        assertNull(prov.getConnection());
    }

    @Test
    public void entregaLaConexionDelUsuarioYLaCierra() throws Exception {
        MulSubFil.setCurrentUser(new Usuario("APP", "OPE", "/app/x", "jdbc:hsqldb:mem:conprov", "SA", ""));
        Connection con = prov.getConnection();
        con.setAutoCommit(false);
        // The second call yields the same object because Usuario reuses an open connection, and
        // that call has switched auto-commit back on.
        assertSame(con, prov.getConnection());
        assertTrue(con.getAutoCommit());

        prov.closeConnection(con);
        assertTrue(con.isClosed());
        // Already closed: printed, not thrown.
        prov.closeConnection(con);
    }

    @Test
    public void cierraConAutoCommitApagado() throws Exception {
        Connection con = mock(Connection.class);
        prov.closeConnection(con);
        InOrder orden = inOrder(con);
        orden.verify(con).setAutoCommit(false);
        orden.verify(con).close();
    }
}

package peldaria.auth;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The logged-in user: application, role, the path it is on and its own database login.
 */
public class Usuario {

    private String aplicacion;
    private String rol;
    private String url;
    private String jdbcUrl;
    private String usuarioBd;
    private String claveBd;
    private Connection conexion;

    public Usuario(String aplicacion, String rol, String url, String jdbcUrl, String usuarioBd,
            String claveBd) {
        this.aplicacion = aplicacion;
        this.rol = rol;
        this.url = url;
        this.jdbcUrl = jdbcUrl;
        this.usuarioBd = usuarioBd;
        this.claveBd = claveBd;
    }

    public String getAplicacion() {
        return (aplicacion);
    }

    public String getRol() {
        return (rol);
    }

    public String getUrl() {
        return (url);
    }

    // Returns the connection held, opening a new one when there is none or it is closed;
    // null when it cannot be opened.
    public Connection getConexion() {
        try {
            if (conexion == null || conexion.isClosed()) {
                conexion = DriverManager.getConnection(jdbcUrl, usuarioBd, claveBd);
            }
        } catch (Exception ex) {
            System.out.println("Usuario - Error al abrir la conexion: " + ex.getMessage());
            conexion = null;
        }
        return (conexion);
    }
}

/*
 * Tests HibernateStart through its static calls and its servlet life cycle. getHsf shares one
 * factory table, but only with AUT users in the ADM or OPE role. getSesion keeps one open session
 * per thread for the current user, and that user's factory is stored under "app". closeSesion
 * closes the session and clears the thread slot. destroy closes and removes the factory stored
 * under the key built from the context root.
 */
package peldaria.auth.helper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.junit.Test;

import peldaria.auth.MulSubFil;
import peldaria.auth.Usuario;

public class HibernateStartTest {

    private static Hashtable hsf() {
        return HibernateStart.getHsf(new Usuario("AUT", "ADM", "/", null, null, null));
    }

    @Test
    public void getHsfSoloParaAdministradores() {
        assertNotNull(hsf());
        // OPE gets the same table instance as ADM, while another role or another application gets
        // null.
        assertSame(hsf(), HibernateStart.getHsf(new Usuario("AUT", "OPE", "/", null, null, null)));
        assertNull(HibernateStart.getHsf(new Usuario("AUT", "USR", "/", null, null, null)));
        assertNull(HibernateStart.getHsf(new Usuario("APP", "ADM", "/", null, null, null)));
    }

    private static String leer(Session s) throws Exception {
        // Reads through the session's JDBC connection, so the row proves the session reaches the
        // user's in-memory database.
        ResultSet rs = s.connection().createStatement().executeQuery("SELECT nombre FROM dato");
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void getSesionYCloseSesion() throws Exception {
        String bd = "jdbc:hsqldb:mem:sesion";
        Connection con = DriverManager.getConnection(bd, "SA", "");
        con.createStatement().execute("CREATE TABLE dato (nombre VARCHAR(20))");
        con.createStatement().execute("INSERT INTO dato VALUES ('hola')");
        MulSubFil.setCurrentUser(new Usuario("APP", "OPE", "/app/page", bd, "SA", ""));

        Session s = HibernateStart.getSesion();
        assertTrue(s.isOpen());
        assertEquals("hola", leer(s));
        assertSame(s, HibernateStart.getSesion());
        SessionFactory sf = (SessionFactory) hsf().get("app");
        assertNotNull(sf);

        HibernateStart.closeSesion();
        assertFalse(s.isOpen());
        assertNull(MulSubFil.getHibses());
        // A new session opens after the close, yet it is built from the factory still kept in the
        // table.
        Session s2 = HibernateStart.getSesion();
        assertNotSame(s, s2);
        assertSame(sf, hsf().get("app"));
        assertEquals("hola", leer(s2));
        HibernateStart.closeSesion();
        // No session open: printed, not thrown.
        HibernateStart.closeSesion();
    }

    private static void initYDestroy(URL raiz, String clave) throws Exception {
        ServletConfig cfg = mock(ServletConfig.class);
        ServletContext ctx = mock(ServletContext.class);
        when(cfg.getServletContext()).thenReturn(ctx);
        when(ctx.getResource("/")).thenReturn(raiz);
        SessionFactory sf = mock(SessionFactory.class);
        // A mock factory sits under the key that init should derive, and destroy must close it and
        // drop it from the table.
        hsf().put(clave, sf);

        HibernateStart servlet = new HibernateStart();
        servlet.init(cfg);
        servlet.destroy();
        verify(sf).close();
        assertNull(hsf().get(clave));
    }

    @Test
    public void initYDestroyPorRaiz() throws Exception {
        initYDestroy(new URL("file:/a/ctx/"), "ctx");
        // A root ending in /ctx/ maps to key ctx, and a null root maps to "/".
        initYDestroy(null, "/");
    }
}

/*
 * Builds and caches Hibernate session factories in a static table shared by every instance, one
 * per application key, and opens a session for the current user that is held through MulSubFil.
 * init derives this servlet's key from the context resource path. getSesion derives the key from
 * the user's URL and builds the factory on first use. destroy closes and removes the factory for
 * appRoot, and closeSesion closes the held session and clears it.
 */
package peldaria.auth.helper;

import peldaria.auth.MulSubFil;
import peldaria.auth.Usuario;

import java.util.Hashtable;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

public class HibernateStart extends GenericServlet {

    /**
     * Maps an application key to its SessionFactory. Because the table is static, a factory is
     * shared across instances and outlives any one of them.
     */
    private static Hashtable allsf = new Hashtable(20);
    private String appRoot;

    public HibernateStart() {
    }

    public static void closeSesion() {
        try {
            ((Session) MulSubFil.getHibses()).close();
            // The session is cleared only if close succeeds, so after a failed close getSesion
            // keeps returning the same session.
            MulSubFil.setHibses(null);
        } catch (Exception ex) {
            System.out.println("Error al cerrar la sesión: " + ex.getMessage());
        }
    }

    public void destroy() {
        System.out.println("HIBERNATE - DESTROY()-->" + appRoot);
        SessionFactory sf;

        sf = (SessionFactory) allsf.get(appRoot);
        if (sf != null) {
            try {
                sf.close();
            } catch (Exception ex) {
                System.out.println("Error al cerrar sf:" + appRoot + ";" + ex.getMessage());
            }
            // Removing the entry lets a later getSesion for this key build a fresh factory.
            allsf.remove(appRoot);
        }
    }

    public static Hashtable getHsf(Usuario u) {
        // Only users of application AUT with role ADM or OPE receive the live table of factories;
        // every other user gets null.
        if (u.getAplicacion().equals("AUT")
                && (u.getRol().equals("ADM") || u.getRol().equals("OPE"))) {
            return (allsf);
        }
        return (null);
    }

    /**
     * Synchronized on the class so that the lookup and put of a factory cannot interleave between
     * two threads.
     */
    public static synchronized Session getSesion() throws Exception {
        Session s = null;
        SessionFactory sf;

        // Session factories are keyed by the first path segment of the user's URL.
        Usuario u = MulSubFil.getCurrentUser();
        String url = u.getUrl();
        // Example: "/ctx/page" has its next slash at 4, so the key is "ctx". A URL with no slash
        // after index 1, or one at index 2, is used whole as the key.
        int i = url.indexOf("/", 2);
        if (i > 2) {
            url = url.substring(1, i);
        }

        // A session that is already held is returned as is, whatever key it came from.
        s = (Session) MulSubFil.getHibses();

        if (s == null) {
            try {
                sf = (SessionFactory) allsf.get(url);
                if (sf == null) {
                    // configure() reads the default hibernate.cfg.xml, so the factory for each key
                    // is built from the same configuration.
                    sf = new Configuration().configure().buildSessionFactory();
                    allsf.put(url, sf);
                }
                s = sf.openSession();
                MulSubFil.setHibses(s);
            } catch (Exception ex) {
                System.out.println("HibernateStart - Error al obtener la sesión: " + ex.getMessage());
                throw (ex);
            }

        }
        return (s);
    }

    public void init() throws ServletException {
        appRoot = "/";
        String resourcePath = null;
        int firstSlash, secondSlash;
        ServletContext servletContext = getServletContext();
        try {
            resourcePath = servletContext.getResource("/").getPath();
            // Example: "/a/ctx/" has slashes at 2 and 6, so appRoot becomes "ctx", the key getSesion
            // uses for "/ctx/..."; otherwise, or on any exception, it stays "/".
            firstSlash = resourcePath.indexOf("/", 2);
            secondSlash = resourcePath.indexOf("/", firstSlash + 1);

            if (firstSlash > 0 && secondSlash > firstSlash) {
                appRoot = resourcePath.substring(firstSlash + 1, secondSlash);
            }
        } catch (Exception ex) {
        }
        System.out.println("HibernateStart: ============== Estoy en init ============= (" + appRoot + ")");
    }

    public void service(javax.servlet.ServletRequest req, javax.servlet.ServletResponse res) {
    }
}

package peldaria.auth;

/**
 * Holds, for the thread that serves the current request, the current user and its open
 * Hibernate session.
 */
public class MulSubFil {

    private static ThreadLocal currentUser = new ThreadLocal();
    private static ThreadLocal hibses = new ThreadLocal();

    public static Usuario getCurrentUser() {
        return ((Usuario) currentUser.get());
    }

    public static void setCurrentUser(Usuario u) {
        currentUser.set(u);
    }

    public static Object getHibses() {
        return (hibses.get());
    }

    public static void setHibses(Object s) {
        hibses.set(s);
    }
}

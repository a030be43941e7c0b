package com.zalvadex.bfonline.view.controler;


/**
 * Keeps the test's JVM alive where the program ends itself with System.exit.
 */
public final class ExitGuard {

    /**
     * Static use only.
     */
    private ExitGuard() {
    }

    /** Thrown instead of ending the test's JVM where the program calls System.exit. */
    public static final class ExitCalled extends SecurityException {
        private static final long serialVersionUID = 1L;
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * The program ends itself with System.exit after closing and after a session's feedback; in a
     * test that call throws ExitCalled in the calling thread instead.
     */
    @SuppressWarnings("removal")
    public static void keepJvmOnExit() {
        // Both checkPermission overrides are empty, so only exit is refused. Everything else,
        // including allowExit's removal of this manager, is still permitted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Unwinds only the thread that called System.exit.
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    /** Undoes keepJvmOnExit, so the test runner can end its JVM. */
    @SuppressWarnings("removal")
    public static void allowExit() {
        // Since Java 18, setSecurityManager throws UnsupportedOperationException unless the JVM
        // runs with java.security.manager=allow.
        System.setSecurityManager(null);
    }
}

package net.ty.android.pf.greeapp57501;

public final class Manifest {

	/* Creating the permission for protecting the application from other
	 * applications */
	public static final class permission {
                /**
                 * Custom permission name used to protect C2D messages from other applications.
                 */
                public static final String C2D_MESSAGE = "net.gree.platformsample.permission.C2D_MESSAGE";
	}
}

/*
 * Holds a permission name as a string constant for use elsewhere in the app.
 */
package fr.pridalix.cleemy;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.tutos.android.gmapv2.permission.MAPS_RECEIVE";
    }
}

package unnamed;

/**
 * Told whether a requested permission ended up granted.
 */
public interface PermissionCallback {
    /**
     * Called when the permission is granted; fail() is called when it is not.
     */
    void success();

    void fail();
}

package unnamed;

/**
 * Deletes the login user's messages on the server (msg.maintain with the delete flag).
 */
public class SessionCleaner {
    private static final int FLAG_DELETE = 3;
    /**
     * Built eagerly, so getInstance needs no locking.
     */
    private static final SessionCleaner instance = new SessionCleaner();

    public static SessionCleaner getInstance() {
        return instance;
    }

    /**
     * Blocks: call it on a worker thread. True when the server deleted it.
     */
    public boolean deleteMessage(String messageId) {
        // A new MoocApi is made on each call; nothing is kept between deletes.
        return new MoocApi().maintainMessage(messageId, FLAG_DELETE);
    }
}

package badge;

public final class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}

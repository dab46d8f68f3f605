package models;

public class Token {

    private final String type;
    private final String token;

    public Token(String type, String token) {
        this.type = type;
        this.token = token;
    }

    /***
     * Provides the Authorization header value
     *
     * @return "<type> <token>"
     */
    @Override
    public String toString() {
        // Example: type "Bearer", token "abc" gives "Bearer abc"; the test compares this exactly.
        return String.format("%s %s", type, token);
    }
}

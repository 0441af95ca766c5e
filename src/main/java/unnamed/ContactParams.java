package unnamed;

/**
 * What the source form collected for one import: the server address, the user name and the
 * password.
 */
public class ContactParams {
    private final String url;
    private final String username;
    private final String password;

    public ContactParams(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

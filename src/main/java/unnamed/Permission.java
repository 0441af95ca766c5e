package unnamed;

import android.Manifest;

/**
 * The runtime permissions the app asks for, each with its platform name.
 */
public enum Permission {

    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS);

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

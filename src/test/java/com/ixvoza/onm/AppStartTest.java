package com.ixvoza.onm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvoza.onm.application.OneNetMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppTestRunner;

/** The application starts from the manifest, and resources resolve by name and by the numbers the code uses. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestResolvesNamedAndNumericResources() {
        OneNetMobile app = (OneNetMobile) RuntimeEnvironment.getApplication();
        assertSame(app, OneNetMobile.getContext());

        // 0x7f0b0058 is used by number in StartupFragment; R gives the same id under its name.
        assertEquals(2131427416, R.string.startup_permission_title);
        assertEquals(app.getString(R.string.startup_permission_title), app.getString(2131427416));

        // 0x7f090040 is StartupFragment's layout, inflated by number.
        assertEquals(2131296320, R.layout.fragment_startup);
        View root = LayoutInflater.from(app).inflate(2131296320, null, false);
        assertNotNull(root.findViewById(R.id.lockCaption));
    }
}

/*
 * Exercises the static security settings. Values set after a reset are saved to a file and read
 * back by init with that path. A file setter keeps its old value when it is given a path that does
 * not exist. Because the settings are static, each test first calls init(null) to start from the
 * defaults.
 */
package org.pelbevel.grid.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecuritySettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedConfigIsReadBack() throws Exception {
        File proxy = tmp.newFile("proxy.pem");
        SecuritySettings.init(null);
        SecuritySettings.setMyProxyHost("myproxy.example");
        SecuritySettings.setMyProxyPort("7777");
        SecuritySettings.setProxyFilename(proxy.getPath());
        File config = new File(tmp.getRoot(), "security.cfg");
        SecuritySettings.saveConfig(config.getPath());

        // Resetting in between proves the values come from the file: before the file is loaded,
        // the host falls back to localhost.
        SecuritySettings.init(null);
        assertEquals("localhost", SecuritySettings.getMyProxyHost());
        SecuritySettings.init(config.getPath());

        assertEquals("myproxy.example", SecuritySettings.getMyProxyHost());
        assertEquals("7777", SecuritySettings.getMyProxyPort());
        assertEquals(proxy.getPath(), SecuritySettings.getProxyFilename());
    }

    @Test
    public void fileSetterIgnoresMissingPath() throws Exception {
        SecuritySettings.init(null);
        File cert = tmp.newFile("usercert.pem");
        SecuritySettings.setCertFilename(cert.getPath());
        // missing.pem is never created, so this call is ignored and the earlier, existing path
        // stays.
        SecuritySettings.setCertFilename(new File(tmp.getRoot(), "missing.pem").getPath());
        assertEquals(cert.getPath(), SecuritySettings.getCertFilename());
    }
}

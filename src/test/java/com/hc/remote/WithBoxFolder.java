package com.hc.remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Base of the tests that talk to the stand-in box: its media folder is a fresh temporary one. */
public abstract class WithBoxFolder {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void boxFolder() throws Exception {
        System.setProperty("iotc.box.dir", tmp.newFolder("box").getAbsolutePath());
    }

    @After
    public void clear() {
        System.clearProperty("iotc.box.dir");
        System.clearProperty("iotc.box.screenshot");
    }

    /** A file of this many random bytes on the phone's side (outside the box folder). */
    protected File randomFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}

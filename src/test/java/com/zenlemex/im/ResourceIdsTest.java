/*
 * Checks that the aapt-generated R.txt in the build directory agrees with the committed R class.
 * The directory comes from the emo.build.dir property, falling back to "target". Each plain int
 * entry is looked up by reflection as a field of the nested R class of the same type and name.
 * Entries with no such class or field are skipped, and every mismatch is gathered so that one
 * failure lists them all.
 */
package com.zenlemex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The committed R is compiled as is: every resource that aapt built under a name of the committed R
 * must carry the committed id (public.xml / ids.xml pin them).
 */
public class ResourceIdsTest {

    @Test
    public void aaptIdsMatchTheCommittedR() throws Exception {
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        // A line reads "int <type> <name> <value>", for example "int drawable foo 0x7f020001",
        // which must match R$drawable.foo; Integer.decode accepts the hex form.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("emo.build.dir", "target"), "R.txt"), StandardCharsets.UTF_8)) {
            String[] p = line.split(" ");
            // Array lines start with "int[]", so they fail the first test; plain ints of type
            // styleable are skipped as well.
            if (!p[0].equals("int") || p[1].equals("styleable")) {
                continue;
            }
            Field field;
            try {
                field = Class.forName("com.zenlemex.im.R$" + p[1]).getField(p[2]);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                continue;
            }
            checked++;
            if (field.getInt(null) != Integer.decode(p[3])) {
                wrong.add(p[1] + "/" + p[2] + " " + p[3] + " != " + field.getInt(null));
            }
        }
        // Without this, an R.txt naming nothing in R would pass with an empty list.
        assertTrue("no resource of the committed R was built", checked > 0);
        assertEquals("ids that differ from the committed R", new ArrayList<String>(), wrong);
    }
}

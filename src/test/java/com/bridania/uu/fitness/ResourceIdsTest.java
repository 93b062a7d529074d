/*
 * Checks that the compiled R class matches what aapt generated. It finds the R.java aapt wrote
 * under target/aapt/r-check and tracks which nested class each line falls in. For every int
 * constant outside styleable, it reads the field of the same name from
 * com.bridania.uu.fitness.R$type by reflection and compares the two values. Fields that differ or
 * are absent are collected, and the test demands that this list be empty and that at least one id
 * was read.
 */
package com.bridania.uu.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Every resource aapt packaged keeps the id the hand-written R.java gives it.
 */
public class ResourceIdsTest {

    @Test
    public void aaptIdsMatchHandWrittenR() throws Exception {
        Path generated;
        try (Stream<Path> files = Files.walk(Paths.get("target/aapt/r-check"))) {
            // get throws if no R.java was generated, so the test fails before any comparison.
            generated = files.filter(p -> p.getFileName().toString().equals("R.java")).findFirst().get();
        }
        String type = null;
        List<String> wrong = new ArrayList<String>();
        int checked = 0;
        Pattern typeLine = Pattern.compile("public static final class (\\w+)");
        Pattern idLine = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(generated, StandardCharsets.UTF_8)) {
            Matcher m = typeLine.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = idLine.matcher(line);
            // styleable ints are attribute indexes rather than resource ids, so they are skipped.
            // int[] lines never match the pattern.
            if (m.find() && !"styleable".equals(type)) {
                // decode reads the 0x prefix of the hex literal.
                int aapt = Integer.decode(m.group(2));
                int handWritten;
                try {
                    handWritten = Class.forName("com.bridania.uu.fitness.R$" + type).getField(m.group(1)).getInt(null);
                } catch (ReflectiveOperationException e) {
                    wrong.add(type + "." + m.group(1) + " is not in R.java");
                    // A missing field is reported but not counted in checked.
                    continue;
                }
                if (aapt != handWritten) {
                    wrong.add(type + "." + m.group(1) + " " + m.group(2) + " != 0x" + Integer.toHexString(handWritten));
                }
                checked++;
            }
        }
        // Without this check, a pattern that matched nothing would pass with an empty list.
        assertTrue("no ids read", checked > 0);
        // Comparing against an empty list prints every mismatch in the failure message.
        assertEquals("ids that differ from R.java", new ArrayList<String>(), wrong);
    }
}

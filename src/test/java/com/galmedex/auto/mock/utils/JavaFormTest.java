/*
 * Pins how JavaForm indents by brace depth.
 */
package com.galmedex.auto.mock.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaFormTest {

    @Test
    public void indentsByBraceDepthAndKeepsLines() {
        // Traced: "} else {" drops to depth 2 and nets no change, the blank line stays empty, and
        // the trailing comment stays on its line.
        String source = "class A {\n  void f() { // call g\n if (x) {\ng();\n  } else {\n}\n\n }\n}";
        assertEquals("class A {\n    void f() { // call g\n        if (x) {\n            g();\n        } else {\n        }\n\n    }\n}",
                JavaForm.formJava(source));
    }
}

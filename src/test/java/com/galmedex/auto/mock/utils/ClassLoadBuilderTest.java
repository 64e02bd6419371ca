/*
 * Checks that ClassLoadBuilder reports compile errors and that invoke prepares an instance before
 * calling a method.
 */
package com.galmedex.auto.mock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ClassLoadBuilderTest {

    @Test
    public void sourceThatDoesNotCompileThrows() throws Exception {
        try {
            // The field initialiser has no value, so compilation fails. The compiler messages in
            // the exception name the source file written to the temporary folder.
            ClassLoadBuilder.loadClass("BrokenTest", "package mock; public class BrokenTest { int x = ; }");
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("BrokenTest.java"));
        }
    }

    @Test
    public void invokeRunsBeforeFirst() throws Exception {
        // The source must declare package mock, because loadClass always loads "mock." plus the
        // given name.
        Class<?> cls = ClassLoadBuilder.loadClass("ReadyTest", "package mock;\nimport org.junit.Before;\n"
                + "public class ReadyTest {\nString state;\n@Before\nprotected void setUp() { state = \"ready\"; }\n"
                + "public String run() { return state; }\n}");
        assertEquals("mock.ReadyTest", cls.getName());
        // invoke runs setUp first, so run returns "ready" instead of null.
        assertEquals("ready", ClassLoadBuilder.invoke(cls, "run", new Class[]{}, new Object[]{}));
    }
}

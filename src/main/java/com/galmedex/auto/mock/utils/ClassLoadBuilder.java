package com.galmedex.auto.mock.utils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.Before;

/**
 * Compiles a generated test class in this JVM, loads it, and runs its test methods.
 */
public class ClassLoadBuilder {

    /**
     * Compiles the source against the running class path into a temporary folder and loads
     * "mock." + className from there, through a loader whose parent is this library's. A source
     * that does not compile throws with the compiler's messages.
     */
    public static Class<?> loadClass(String className, String javaSource) throws Exception {
        Path dir = Files.createTempDirectory("automock");
        Path source = dir.resolve(className + ".java");
        Files.write(source, javaSource.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        int result = ToolProvider.getSystemJavaCompiler().run(null, messages, messages, "-encoding", "UTF-8",
                "-classpath", System.getProperty("java.class.path"), "-d", dir.toString(), source.toString());
        if (result != 0) {
            throw new IllegalStateException(String.format("%s 编译失败：\n%s", className, messages.toString()));
        }
        // findClass takes the class just compiled, not an older build of it that the parent may
        // hold (the project's own compile of src/test/java/mock).
        return new URLClassLoader(new URL[]{dir.toUri().toURL()}, ClassLoadBuilder.class.getClassLoader()) {
            Class<?> fresh(String name) throws ClassNotFoundException {
                return findClass(name);
            }
        }.fresh("mock." + className);
    }

    /**
     * Runs the @Before methods on a new instance first (setUp creates the @Mock fields), then the
     * method. An exception from either propagates.
     */
    public static Object invoke(Class<?> cls, String methodName, Class[] parameterTypes, Object[] args) throws Exception {
        Object instance = cls.getDeclaredConstructor().newInstance();
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Before.class)) {
                method.setAccessible(true);
                method.invoke(instance);
            }
        }
        return cls.getMethod(methodName, parameterTypes).invoke(instance, args);
    }
}

/*
 * Generates and runs mock tests for one class or for every class in a package. It finds the
 * project root from the classpath location and passes each target class to Mock.execute, which
 * writes the test source and runs it. mock takes a fully qualified class name and splits it at its
 * last dot into package and class name. mockPkg lists the package's directory under src/main/java
 * and passes each file whose name contains ".java". Both print a banner first and pass the
 * optional modifiers on unchanged.
 */
package com.galmedex.auto.mock;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoMock {

    public static void mock(String fullPkg, String... modifiers) {
        console();
        // The last dot separates package from class, e.g. "com.a.Foo" gives package "com.a" and
        // class "Foo".
        int index = fullPkg.lastIndexOf(".");
        System.out.println(String.format("包名：[%s]", fullPkg.substring(0, index)));
        System.out.println(String.format("类名：[%s]", fullPkg.substring(index + 1)));
        String pathPre = getPathPre();
        // getPathPre drops the leading character of the root, so the separator is added back here.
        Mock.execute(File.separator + pathPre, fullPkg.substring(0, index), fullPkg.substring(index + 1), modifiers);
    }

    /**
     * 自动mock 包路径下所有类，默认只mock public函数
     *
     * @param fullPkg
     */
    public static void mockPkg(String fullPkg, String... modifiers) {
        console();
        System.out.println(String.format("包名：[%s]", fullPkg));

        String pathPre = getPathPre();
        String[] pathArr = fullPkg.split("\\.");
        List<String> ps = new ArrayList<>(Arrays.asList("src", "main", "java"));
        ps.addAll(Arrays.asList(pathArr));
        String filePathPre = pathPre + String.join(File.separator, ps);
        // For example, root "home/u/proj/" and package "com.a" give
        // "/home/u/proj/src/main/java/com/a/".
        String path = String.format("%s%s%s", File.separator, filePathPre, File.separator);
        File dir = new File(path);
        // File.listFiles returns null when the path is not a readable directory, and the loop then
        // throws.
        for (File file : dir.listFiles()) {
            if (file.getName().contains(".java")) {
                // The class name is the file name with ".java" removed, so "Foo.java" becomes
                // "Foo".
                String name = file.getName().replaceAll("\\.java", "");
                System.out.println(String.format("类名：[%s]", name));
                Mock.execute(File.separator + pathPre, fullPkg, name, modifiers);
            }
        }
    }

    private static void console() {
        System.out.println("\n" +
                "   _   _   _   _   _   _   _   _  \n" +
                "  / \\ / \\ / \\ / \\ / \\ / \\ / \\ / \\ \n" +
                " ( A ( u ( t ( o ( m ( o ( c ( k )\n" +
                "  \\_/ \\_/ \\_/ \\_/ \\_/ \\_/ \\_/ \\_/ \n" +
                "  \n" +
                "欢迎使用AutoMock自动化工具，本工具可生成mock测试类并加载执行：\n" +
                "\n" +
                "mock测试类生成位于src/test/java/mock目录下，如有自定义改动请自取。\n" +
                "\n" +
                "本次执行：\n");
    }

    /**
     * Cuts the classpath root at its last "target" to get the project root, e.g.
     * "/home/u/proj/target/classes/" gives "home/u/proj/"; the leading character is dropped here
     * and callers add File.separator back.
     */
    private static String getPathPre() {
        String temp = null;
        try {
            temp = Mock.class.getResource("/").toURI().getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return temp.substring(1, temp.lastIndexOf("target"));
    }

}

package com.galmedex.auto.mock.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Formats Java text line by line, so the parser can read it one line at a time.
 */
public class JavaForm {

    /**
     * Each line is trimmed and indented four spaces per open brace; every line break and every
     * token stays, so the text compiles the same.
     */
    public static String formJava(String javaText) {
        List<String> lines = new ArrayList<>();
        int depth = 0;
        for (String line : javaText.split("\n", -1)) {
            String trimLine = line.trim();
            // A line that starts with "}" sits at the depth it closes back to.
            int indent = trimLine.startsWith("}") ? depth - 1 : depth;
            lines.add(trimLine.isEmpty() ? trimLine : StringUtils.repeat("    ", Math.max(indent, 0)) + trimLine);
            depth += StringUtils.countMatches(trimLine, "{") - StringUtils.countMatches(trimLine, "}");
        }
        return String.join("\n", lines);
    }
}

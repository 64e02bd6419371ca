/*
 * Loads a Java source file once into a string and answers questions about it with regular
 * expressions: package, imports, fields marked by an annotation, and method declarations with
 * their parameters and bodies. The constructor reads the file and passes the text through
 * JavaForm.formJava, and every instance lookup then searches that one stored string. A method
 * match flows through getFunctionVO, which splits the parameter text and then calls
 * getFunctionBodyByName to find the declaration again and collect its body by counting braces. The
 * static parseMockCode works on one line of code only and splits a call on a named object into its
 * parts.
 */
package com.galmedex.auto.mock.builder;

import com.galmedex.auto.mock.utils.JavaForm;
import com.galmedex.auto.mock.vo.FunctionVO;
import com.galmedex.auto.mock.vo.MockCodeVo;
import com.galmedex.auto.mock.vo.ParmVO;
import com.galmedex.auto.mock.vo.VariableVO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class JavaFileParser {

    // "name(parms) {" for a function name: group 1 is the name, group 2 the parameters.
    private static final String DECLARATION_REGEX = "\\s(%s)\\((.*)\\)\\s*\\{";

    /**
     * Whole source after formJava; written only by the constructor, so every later lookup sees the
     * same text.
     */
    private String javaFile;

    public JavaFileParser(String path) {
        javaFile = JavaForm.formJava(readFile(path));
    }

    public String getPackage() {
        // Only the first "package" statement is read; null when the text has none.
        String regex = "package\\s+([_a-zA-Z0-9\\.]+);";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(javaFile);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }


    /**
     * Results are keyed by name, so when several matches share a name (overloads), the one found
     * last replaces the earlier ones.
     */
    public Map<String, FunctionVO> getFunctionsByFuncModifier(String modifier) {

        Map<String, FunctionVO> functions = new HashMap<>();

        // The modifier is inserted as regex text. Group 1 is the identifier right before "(", and
        // group 2 runs greedily to the last ")" on that line. No "=" may come between them, so a
        // field initialised by a call is not taken for a function.
        String functionRegex = String.format("%s[^=\\r\\n]*?\\s*([a-zA-Z0-9]+)\\((.*)\\)",modifier);
        Pattern functionp = Pattern.compile(functionRegex);
        Matcher functionm = functionp.matcher(javaFile);

        while (functionm.find()) {
            FunctionVO function = getFunctionVO(functionm);
            functions.put(function.getName(), function);
        }

        return functions;

    }


    /**
     * With no modifiers the words private, public and protected are searched in that order, and
     * putAll lets a later search overwrite an entry with the same name.
     */
    public Map<String, FunctionVO> getAllFunctions(String... modifiers) {
        Map<String, FunctionVO> functions = new HashMap<>();

        if (modifiers == null || modifiers.length == 0) {
            functions.putAll(getFunctionsByFuncModifier("private"));
            functions.putAll(getFunctionsByFuncModifier("public"));
            functions.putAll(getFunctionsByFuncModifier("protected"));
        } else {
            for (String modifier : modifiers) {
                functions.putAll(getFunctionsByFuncModifier(modifier));
            }
        }

        return functions;

    }

    /**
     * a=ioc.getA(a) 解析出a对象ioc对象,a的resource
     *
     * @param iocObjName 上面的ioc
     */
    public static MockCodeVo parseMockCode(String lineCode, String iocObjName) {

        MockCodeVo vo = new MockCodeVo();

        // Groups: 1 the declared type with any generic part, 2 the bare type, 3 the generic part
        // or null, 4 the variable, 5 the called method, 6 the argument text; for "List<String>
        // names = dao.find(a, b)" with "dao" this gives "List<String>", "List", "<String>",
        // "names", "find" and ["a", " b"], since splitting on "," keeps the spaces.
        String regex = String.format("(([_a-zA-Z0-9]+)(<.*>)?)\\s+([_a-zA-Z0-9]+)\\s*=\\s*.*%s\\.([_a-zA-Z0-9]+)\\((.*)?\\)", iocObjName);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(lineCode);
        if (matcher.find()) {
            vo.setStatement(matcher.group(1));
            vo.setResClass(matcher.group(2));
            vo.setParadigm(matcher.group(3));
            vo.setName(matcher.group(4));
            vo.setIocObjName(iocObjName);
            vo.setFunctionName(matcher.group(5));
            // Empty parentheses leave group 6 as "", so the list then holds one empty string.
            vo.setParmNames(Arrays.asList(matcher.group(6).split(",")));
        } else {
            // Fallback for a call whose result is not declared into a variable; only the object,
            // method and argument fields are set, and with no match at all the returned object is
            // left unfilled.
            String noResRegex = String.format("%s\\.([_a-zA-Z0-9]+)\\((.*)?\\)", iocObjName);
            Pattern noResPattern = Pattern.compile(noResRegex);
            Matcher noResMatcher = noResPattern.matcher(lineCode);
            if (noResMatcher.find()) {
                vo.setIocObjName(iocObjName);
                vo.setFunctionName(noResMatcher.group(1));
                vo.setParmNames(Arrays.asList(noResMatcher.group(2).split(",")));
            }
        }

        return vo;
    }


    /**
     * Returns null when no "name(...) {" declaration exists; the name is inserted into the regex
     * as it stands.
     */
    public FunctionVO getFunctionByFuncName(String functionName) {
        // The same declaration match as getFunctionBodyByName, so an earlier call is passed over.
        String functionRegex = String.format(DECLARATION_REGEX, functionName);
        Pattern functionp = Pattern.compile(functionRegex);
        Matcher functionm = functionp.matcher(javaFile);

        if (functionm.find()) {
            return getFunctionVO(functionm);
        }
        return null;
    }

    private FunctionVO getFunctionVO(Matcher functionm) {

        FunctionVO function = new FunctionVO();
        function.setName(functionm.group(1));

        List<ParmVO> parmVos = new ArrayList<>();
        String parms = functionm.group(2);
        if (StringUtils.isNotEmpty(parms)) {
            String parmRegex = "(@[a-zA-Z0-9]+\\s+)*([a-zA-Z0-9]+(<.*?>){0,1})\\s+([a-zA-Z0-9]+)";
            Pattern parmp = Pattern.compile(parmRegex);
            Matcher parmm = parmp.matcher(parms);
            while (parmm.find()) {
                parmVos.add(new ParmVO(parmm.group(2), parmm.group(4)));
            }
        }
        function.setParms(parmVos);
        // The body is looked up by name from the start of the text, so for overloaded names it is
        // the body of the first declaration found.
        function.setBody(getFunctionBodyByName(function.getName()));
        return function;
    }

    public List<String> getFunctionBodyByName(String functionName) {
        List<String> body = new ArrayList<>();
        String mockObjRegex = String.format(DECLARATION_REGEX, functionName);
        Pattern mockObjp = Pattern.compile(mockObjRegex);
        Matcher mockObjm = mockObjp.matcher(javaFile);
        if (mockObjm.find()) {
            // The scan starts just past the declaration's "{", counted as depth 1; for "{ if (x) {
            // y(); } }" the depth goes 1, 2, 1, 0, and the brace reaching 0 is not copied. Braces
            // in strings or comments count too, and if they never balance charAt runs past the end
            // and throws StringIndexOutOfBoundsException.
            int end = mockObjm.end();
            int scopeIndex = 1;
            StringBuilder stringBuilder = new StringBuilder();
            while (scopeIndex != 0) {
                char c = javaFile.charAt(end);
                if ('{' == c) {
                    scopeIndex++;
                } else if ('}' == c) {
                    scopeIndex--;
                }
                if (scopeIndex != 0) {
                    stringBuilder.append(c);
                }
                end++;
            }
            String functionBody = stringBuilder.toString();

            String formatFunction = JavaForm.formJava(functionBody);

            String trimFunction = formatFunction.trim();

            // Splitting on "\r" and "\n" separately turns "\r\n" into an empty piece, which
            // appends nothing.
            String[] funcLines = trimFunction.split("[\n\r]");

            StringBuilder line = new StringBuilder();
            // Trimmed lines are joined until one ends with ";", "{" or "}". A comment is added as a
            // line of its own, after the code before it when that code ends there; "//" inside a
            // string or char literal starts no comment.
            Pattern commentp = Pattern.compile("^(?:[^\"'/]|\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|/(?!/))*//");
            for (String funcLine : funcLines) {

                String funcLineTrim = funcLine.trim();
                String annotation = null;
                Matcher commentm = commentp.matcher(funcLineTrim);
                if (commentm.find()) {
                    // The match ends just after "//", so minus 2 is where the comment starts; the
                    // kept comment includes "//".
                    int index = commentm.end() - 2;
                    annotation = funcLineTrim.substring(index, funcLineTrim.length());
                    funcLineTrim = funcLineTrim.substring(0, index).trim();
                }
                line.append(funcLineTrim);

                // Text on a line that ends otherwise carries over and is joined with no space, so
                // "foo(a," then "b);" becomes "foo(a,b);".
                if (funcLineTrim.endsWith(";")) {

                    body.add(line.toString());
                    line = new StringBuilder();

                } else if (funcLineTrim.endsWith("{")) {

                    body.add(line.toString());
                    line = new StringBuilder();

                } else if (funcLineTrim.endsWith("}")) {

                    body.add(line.toString());
                    line = new StringBuilder();

                }
                // If the code before the comment has not ended yet, the comment goes into the list
                // ahead of the joined statement.
                if (null != annotation) {
                    body.add(annotation);
                }

            }
        }
        // Empty when no declaration with that name is found.
        return body;
    }


    public List<VariableVO> getVariableByAnnotation(String annotation) {
        List<VariableVO> variables = new ArrayList<>();

        // After the annotation only spaceless text such as "(name=\"x\")" may follow before "Type
        // name" and ";" or "=": "@Resource(name=\"x\") UserDao userDao;" gives type "UserDao" and
        // name "userDao".
        String iocRegex = String.format("(%s)\\s*?[@_=a-zA-Z0-9\\(\\)\"]*\\s+([_a-zA-z0-9]+\\s+[_a-zA-z0-9]+)[;|=]", annotation);
        Pattern iocp = Pattern.compile(iocRegex);
        Matcher iocm = iocp.matcher(javaFile);

        while (iocm.find()) {
            String ioc = iocm.group(2);
            String[] obj = ioc.split("\\s");
            // VariableVO receives the second word (the name) first and the type second.
            variables.add(new VariableVO(obj[1], obj[0]));
        }

        return variables;
    }

    public List<String> getImports() {

        List<String> imports = new ArrayList<>();
        // The whole statement is kept; names using only letters, digits, "_" and "." match, so
        // "import static" and ".*" lines are not returned.
        String regex = "import\\s+[_a-zA-Z0-9\\.]+;";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(javaFile);

        while (m.find()) {
            imports.add(m.group());
        }

        return imports;
    }


    /**
     * read javafile to String
     *
     * @param strFile
     * @return String
     */
    public static String readFile(String strFile) {
        // If opening or reading throws, the trace is printed and an empty string is returned.
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = new FileInputStream(strFile);
            int iAvail = is.available();
            byte[] bytes = new byte[iAvail];
            is.read(bytes);
            builder.append(new String(bytes));
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}

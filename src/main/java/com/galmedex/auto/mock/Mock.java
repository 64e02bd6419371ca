/*
 * Generates a JUnit and Mockito test class for one source file, then loads and runs it. The
 * private constructor parses the file once through JavaFileParser. It keeps the file's imports,
 * its @Autowired and @Resource fields, the functions to test (public by default, otherwise those
 * matching the given modifiers) and all functions. getMockTestClassText reads that state to emit
 * an @InjectMocks instance, one @Mock per field, and one @Test per selected function. Each test
 * declares its arguments, stubs the field calls found in the function and in helpers it reaches,
 * then calls the function. execute writes the text under src/test/java/mock, loads it through
 * ClassLoadBuilder and invokes each test by name.
 */
package com.galmedex.auto.mock;

import com.galmedex.auto.mock.builder.JavaFileParser;
import com.galmedex.auto.mock.utils.ClassLoadBuilder;
import com.galmedex.auto.mock.utils.JavaForm;
import com.galmedex.auto.mock.vo.FunctionVO;
import com.galmedex.auto.mock.vo.MockCodeVo;
import com.galmedex.auto.mock.vo.MockParmsTypeReturnTypeVO;
import com.galmedex.auto.mock.vo.ParmVO;
import com.galmedex.auto.mock.vo.VariableVO;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class Mock {
    //根据java文件解析
    private JavaFileParser parser;
    //java文件对应的import
    private List<String> imports;
    // @Autowired @Resource 标注的参数
    private List<VariableVO> variables;
    // 对外章暴露的public 函数
    private Map<String, FunctionVO> functionsByPublic;
    //所有函数，包括各种public、private等
    private Map<String, FunctionVO> allFunctions;
    //待测试类的名字
    private String testClassName;

    /**
     * execute reads this map after the test text is built; its keys are the test method names to
     * invoke.
     */
    private Map<String, FunctionVO> getFunctionsByPublic() {
        return functionsByPublic;
    }

    /**
     * path is the full path of the .java file. testClassName is the file name up to its first dot,
     * so ".../Foo.java" gives "Foo". A null or empty modifiers array selects the public functions.
     * Otherwise the functions for each modifier are merged with putAll, so a later modifier
     * replaces an entry of the same name.
     */
    private Mock(String path, String... modifiers) {
        this.parser = new JavaFileParser(path);
        this.imports = this.parser.getImports();
        this.variables = new ArrayList<>();
        // Fields from both annotations become @Mock fields and the only objects whose calls get
        // stubbed, @Autowired ones first.
        this.variables.addAll(this.parser.getVariableByAnnotation("@Autowired"));
        this.variables.addAll(this.parser.getVariableByAnnotation("@Resource"));
        if (null == modifiers || modifiers.length == 0) {
            this.functionsByPublic = parser.getFunctionsByFuncModifier("public");
        } else {
            this.functionsByPublic = new HashMap<>();
            for (String modifier : modifiers) {
                this.functionsByPublic.putAll(parser.getFunctionsByFuncModifier(modifier));
            }
        }
        this.allFunctions = parser.getAllFunctions();
        // Pattern.quote is needed because on Windows the separator is a backslash, which split
        // would read as a regex escape.
        String[] ps = path.split(Pattern.quote(File.separator));
        String testClassFileName = ps[ps.length - 1];
        this.testClassName = testClassFileName.split("\\.")[0];
    }

    private String getMockTestClassText(String extendsClass, ArrayList<String> impls) {
        // These imports cover the generated code: Mockito's static when, any and doNothing, JUnit
        // 4 annotations, and DataUtil for building argument and result objects.
        return getMockTestClassText(extendsClass, impls, Arrays.asList("import static org.mockito.Mockito.*;",
                "import org.junit.Test;", "import org.junit.Before;",
                "import org.mockito.MockitoAnnotations;", "import org.mockito.InjectMocks;",
                "import com.github.houbb.data.factory.core.util.DataUtil;", "import org.mockito.Mock;"));
    }

    /**
     * Emits the text in this order: package, the class under test, the source's own imports so
     * field and parameter types resolve, then finalImports, the optional parent and interface
     * imports, the class header, fields, setUp and tests.
     */
    private String getMockTestClassText(String extendsClass, List<String> impls, List<String> finalImports) {
        StringBuilder builder = new StringBuilder("");
        builder.append("package mock;");
        builder.append("\n");
        builder.append(String.format("import %s;", parser.getPackage() + "." + testClassName));
        builder.append("\n");
        // The parsed imports are whole statements including "import" and ";", as
        // getMockParmsTypeAndReturnType also expects.
        builder.append(String.join("\n", imports));
        builder.append("\n");
        builder.append(String.join("\n", finalImports));
        builder.append("\n");
        if (StringUtils.isNotEmpty(extendsClass)) {
            builder.append(String.format("import %s;", extendsClass));
        }
        if (CollectionUtils.isNotEmpty(impls)) {
            List<String> implClzs = impls.stream().map(n -> String.format("import %s;", n)).collect(Collectors.toList());
            builder.append(String.join("\n", implClzs));
        }
        builder.append("\n");
        // A class "Foo" gives "public class FooTest", which execute loads under the same name.
        builder.append(String.format("public class %s", testClassName + "Test"));
        if (StringUtils.isNotEmpty(extendsClass)) {
            // Only the simple name goes in the header, e.g. "a.b.Base" gives "extends Base"; the
            // full name was imported above.
            String[] extendsPath = extendsClass.split("\\.");
            builder.append(String.format(" extends %s", extendsPath[extendsPath.length - 1]));
        }
        if (CollectionUtils.isNotEmpty(impls)) {
            List<String> implClzs = impls.stream().map(n -> n.split("\\.")[n.split("\\.").length - 1]).collect(Collectors.toList());

            builder.append(String.format(" implements %s", String.join(",", implClzs)));
        }
        builder.append("{");
        builder.append("\n");

        appendInjectMocks(testClassName, builder);
        for (VariableVO variableVO : variables) {
            appendMock(builder, variableVO);
        }

        // initMocks creates the @Mock fields and injects them into the @InjectMocks instance,
        // which the stubs and calls in each test rely on.
        builder.append("  @Before\n"
                + "  public void setUp() {\n"
                + "    MockitoAnnotations.initMocks(this);\n"
                + "  }");
        builder.append("\n");

        for (FunctionVO functionVO : functionsByPublic.values()) {
            appendFunction(builder, functionVO, variables, testClassName, allFunctions);
        }

        builder.append("}");
        return JavaForm.formJava(builder.toString());
    }

    /**
     * A function save(int id, User u) yields "int id = 1;", "User u =
     * DataUtil.build(User.class);", its stubs, then "this.foo.save(id,u);" with arguments in
     * declared order.
     */
    private void appendFunction(StringBuilder builder, FunctionVO functionVO, List<VariableVO> iocs, String injectMocksName, Map<String, FunctionVO> allFunctions) {
        builder.append("@Test ");
        builder.append("\n");
        builder.append(String.format("public void %s() {", functionVO.getName()));
        builder.append("\n");
        List<ParmVO> parms = functionVO.getParms();
        for (ParmVO parm : parms) {
            // The declared type is passed as both the type and the class, so the generated local
            // matches the parameter exactly.
            String format = getMockResult(parm.getStatement(), parm.getName(), parm.getStatement());
            builder.append(format);
            builder.append("\n");
        }
        // A new skip list per test means every test stubs the calls it needs, even if an earlier
        // test stubbed them.
        mockByfunctionVO(builder, functionVO, iocs, allFunctions, new ArrayList<>());
        // The instance name comes from toLowerCaseFirstOne, as in appendInjectMocks, so it names
        // the @InjectMocks field.
        String mockRun = String.format("this.%s.%s(%s);", toLowerCaseFirstOne(injectMocksName),
                functionVO.getName(), functionVO.getParms().stream().map(ParmVO::getName).collect(Collectors.joining(",")));
        builder.append(mockRun);
        builder.append("\n");
        builder.append("\n");
        builder.append("}");
        builder.append("\n");
    }

    /**
     * A primitive type gets a literal. Any other type is built through DataUtil with its generics
     * removed, e.g. "List<String>" becomes DataUtil.build(List.class).
     */
    private static String getMockResult(String statement, String name, String type) {
        String format;
        // The whole numeric group gets the literal 1, which compiles for long, float and double by
        // widening and for byte and short as a constant.
        if ("int".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("byte".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("short".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("float".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("double".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("long".equals(statement)) {
            format = String.format("%s %s = 1;", statement, name);
        } else if ("boolean".equals(statement)) {
            format = String.format("%s %s = true;", statement, name);
        } else if ("char".equals(statement)) {
            format = String.format("%s %s = '1';", statement, name);
        } else {
            // The greedy pattern removes everything from the first "<" to the last ">", so
            // "Map<String, List<Long>>" becomes "Map.class".
            format = String.format("%s %s = DataUtil.build(%s.class);", statement, name, type.replaceFirst("<.*>", ""));
        }
        return format;
    }

    /**
     * For each body line, every injected field that is called on it gets its call stubbed once per
     * test, keyed "field-method" in skipFuncs. skipFuncs is shared across the recursion and also
     * holds the names of the functions walked, so a call reached through helpers is not stubbed
     * twice and functions that call each other are walked once.
     */
    private void mockByfunctionVO(StringBuilder builder, FunctionVO functionVO, List<VariableVO> iocs, Map<String, FunctionVO> allFunctions, List<String> skipFuncs) {
        skipFuncs.add(functionVO.getName());
        for (String line : functionVO.getBody()) {
            for (VariableVO ioc : iocs) {
                // This is a plain substring test; parseMockCode then decides whether the line
                // calls a method on the field.
                if (line.contains(ioc.getName())) {
                    MockCodeVo mockCodeVo = JavaFileParser.parseMockCode(line, ioc.getName());
                    // A line that names the field without calling it, such as a comment, has no call;
                    // a call already stubbed in this test is not stubbed again.
                    if (null == mockCodeVo.getFunctionName() || skipFuncs.contains(mockCodeVo.getIocObjName() + "-" + mockCodeVo.getFunctionName())) {
                        continue;
                    }
                    MockParmsTypeReturnTypeVO mockParmsTypeReturnTypeVO = getMockParmsTypeAndReturnType(mockCodeVo);
                    // A non-empty name means the call's result is assigned on the line. A value of
                    // that type is declared, and the stub returns it, e.g.
                    // "when(dao.find(anyInt(),any())).thenReturn(u);".
                    if (StringUtils.isNotEmpty(mockCodeVo.getName())) {
                        String mockObj = getMockResult(mockCodeVo.getStatement(), mockCodeVo.getName(), mockCodeVo.getResClass());
                        builder.append(mockObj);
                        builder.append("\n");
                        String mockWhen = String.format("when(%s.%s(%s)).thenReturn(%s);", mockCodeVo.getIocObjName(), mockCodeVo.getFunctionName(), CollectionUtils.isEmpty(mockParmsTypeReturnTypeVO.getParms()) ? "" : String.join(",", mockParmsTypeReturnTypeVO.getParms()), mockCodeVo.getName());
                        builder.append(mockWhen);
                        builder.append("\n");

                    } else {
                        String mockWhen = "";
                        // A void method cannot go inside when(...), so it uses Mockito's
                        // doNothing().when(mock).method(...) form.
                        if ("void".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                            mockWhen = String.format("doNothing().when(%s).%s(%s);", mockCodeVo.getIocObjName(), mockCodeVo.getFunctionName(), CollectionUtils.isEmpty(mockParmsTypeReturnTypeVO.getParms()) ? "" : String.join(",", mockParmsTypeReturnTypeVO.getParms()));
                        } else {
                            // Object types get "null". So does an unknown return type, when
                            // reflection found no method and the return type stayed unset.
                            String resValue = "null";
                            if ("int".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("byte".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("short".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("float".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("double".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("long".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "1";
                            } else if ("boolean".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "true";
                            } else if ("char".equals(mockParmsTypeReturnTypeVO.getReturnType())) {
                                resValue = "'1'";
                            }
                            mockWhen = String.format("when(%s.%s(%s)).thenReturn(%s);", mockCodeVo.getIocObjName(), mockCodeVo.getFunctionName(), CollectionUtils.isEmpty(mockParmsTypeReturnTypeVO.getParms()) ? "" : String.join(",", mockParmsTypeReturnTypeVO.getParms()), resValue);
                        }
                        builder.append(mockWhen);
                        builder.append("\n");
                    }
                    // The key is recorded only after a stub is written, so a line without a call
                    // never blocks a later real call.
                    skipFuncs.add(mockCodeVo.getIocObjName() + "-" + mockCodeVo.getFunctionName());
                }
            }
            // Descends into any function called on this line that is not walked yet, so calls made
            // inside private helpers are stubbed too.
            for (FunctionVO func : allFunctions.values()) {
                // The group's empty alternative lets the match start with nothing before the name.
                // So "save" is found in "this.save(x)", in "save (x)" and in "resave(x)".
                String regex = String.format("(\\s*||\\.)%s\\s*\\(", func.getName());
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(line);
                // The recursive call adds the function's name first, so a function calling itself
                // or a cycle of helpers stops here.
                if (!skipFuncs.contains(func.getName()) && m.find()) {
                    mockByfunctionVO(builder, func, iocs, allFunctions, skipFuncs);
                }
            }
        }
    }

    /**
     * Finds the field's declared class through an explicit import and reflects on it to choose one
     * argument matcher per parameter type. Without a matching import, or when the class or a public
     * method of that name is not found, parms and return type stay unset, and callers treat empty
     * parms as no arguments.
     */
    private MockParmsTypeReturnTypeVO getMockParmsTypeAndReturnType(MockCodeVo mockCodeVo) {
        MockParmsTypeReturnTypeVO vo = new MockParmsTypeReturnTypeVO();
        String iocObjName = mockCodeVo.getIocObjName();
        for (VariableVO variable : variables) {
            if (variable.getName().equals(iocObjName)) {
                for (String anImport : imports) {
                    // The match is by substring: type "UserDao" matches "import com.a.UserDao;"
                    // and also "import com.a.UserDaoImpl;". A later match with the method
                    // overwrites the earlier result.
                    if (anImport.contains("." + variable.getClassName())) {
                        // Stripping the keyword and semicolon leaves the fully qualified name
                        // Class.forName needs, e.g. "com.a.UserDao".
                        String pkg = anImport.replaceAll("import", "").replaceAll(";", "").trim();
                        Map<String, FunctionVO> classMethodMessage = getClassMethodMessage(pkg);
                        FunctionVO method = classMethodMessage.get(mockCodeVo.getFunctionName());
                        if (null == method) {
                            continue;
                        }
                        List<String> parmTypes = method.getParmTypes();
                        vo.setReturnType(method.getReturnType());
                        // A method without parameters gives an empty list, which the callers
                        // render as "()".
                        List<String> resParms = CollectionUtils.isEmpty(parmTypes) ? new ArrayList<>() : parmTypes.stream().map(statement -> {
                            // Class.getName gives "int" for a primitive and a fully
                            // qualified name such as "java.lang.Integer" for its wrapper.
                            if ("java.lang.Integer".equals(statement) || "int".equals(statement)) {
                                return "anyInt()";
                            } else if ("java.lang.Byte".equals(statement) || "byte".equals(statement)) {
                                return "anyByte()";
                            } else if ("java.lang.Short".equals(statement) || "short".equals(statement)) {
                                return "anyShort()";
                            } else if ("java.lang.Float".equals(statement) || "float".equals(statement)) {
                                return "anyFloat()";
                            } else if ("java.lang.Double".equals(statement) || "double".equals(statement)) {
                                return "anyDouble()";
                            } else if ("java.lang.Long".equals(statement) || "long".equals(statement)) {
                                return "anyLong()";
                            } else if ("java.lang.Boolean".equals(statement) || "boolean".equals(statement)) {
                                return "anyBoolean()";
                            } else if ("java.lang.Character".equals(statement) || "char".equals(statement)) {
                                return "anyChar()";
                            }
                            return "any()";
                        }).collect(Collectors.toList());
                        vo.setParms(resParms);
                    }
                }
            }
        }
        return vo;
    }


    /**
     * Class.getMethods returns public methods, including inherited ones. The class must be
     * loadable by this tool, and a missing class yields an empty map. Each name is one key, so for
     * overloads the last method in getMethods order wins, and that order is unspecified.
     */
    private static Map<String, FunctionVO> getClassMethodMessage(String pkg) {
        Map<String, FunctionVO> map = new HashMap<>();
        try {
            Class clazz = Class.forName(pkg);
            Method[] methods = clazz.getMethods();
            for (int i = 0; i < methods.length; i++) {
                // get method name
                String name = methods[i].getName();
                FunctionVO vo = new FunctionVO();
                vo.setName(name);
                // get return Type
                Class<?> returnType = methods[i].getReturnType();
                // Class.getName gives "void" or "int" for void and primitives, which
                // mockByfunctionVO compares against.
                vo.setReturnType(returnType.getName());
                // get parameter types
                Class[] paramTypes = methods[i].getParameterTypes();
                ArrayList<String> types = new ArrayList<>();
                for (Class paramType : paramTypes) {
                    types.add(paramType.getName());
                }
                vo.setParmTypes(types);
                map.put(name, vo);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    //InjectMock 注解相关内容
    private static void appendInjectMocks(String testClassName, StringBuilder builder) {
        builder.append("@InjectMocks ");
        builder.append("\n");
        // "UserService" gives "UserService userService = new UserService();", so the class under
        // test must have an accessible no-argument constructor.
        builder.append(String.format("%s %s = new %s();", testClassName, toLowerCaseFirstOne(testClassName), testClassName));
        builder.append("\n");
    }

    //mock 相关内容
    private static void appendMock(StringBuilder builder, VariableVO variableVO) {
        builder.append("@Mock ");
        builder.append("\n");
        // The mock keeps the source field's type and name, so the generated stubs refer to it as
        // written in the source line.
        builder.append(String.format("%s %s;", variableVO.getClassName(), variableVO.getName()));
        builder.append("\n");
    }

    /**
     * "UserService" becomes "userService"; the string must be non-empty because charAt(0) is read
     * first.
     */
    private static String toLowerCaseFirstOne(String s) {
        if (Character.isLowerCase(s.charAt(0)))
            return s;
        else
            return (new StringBuilder()).append(Character.toLowerCase(s.charAt(0))).append(s.substring(1)).toString();
    }


    /**
     * pre is the separator followed by the project root. An exception while writing or loading is
     * printed and stops the run. Exceptions in a single test are caught, so the remaining tests
     * still run.
     */
    static void execute(String pre, String pkg, String className, String... modifiers) {
        String filePathPre = getJavaFilePath(pre, pkg);
        String path = String.format("%s%s%s.java", filePathPre, File.separator, className);
        Mock mock = new Mock(path, modifiers);
        // No parent class and no interfaces, so the default import list is used.
        String mockTestClassText = mock.getMockTestClassText("", new ArrayList<String>());
        try {
            // 写入 <pre>src/test/java/mock/<ClassName>Test.java
            Path testFile = Paths.get(pre, "src", "test", "java", "mock", className + "Test.java");
            Files.createDirectories(testFile.getParent());
            Files.write(testFile, mockTestClassText.getBytes(StandardCharsets.UTF_8));
            System.out.println(String.format("%s - mock文件生成成功", className));
            Class<?> cls = ClassLoadBuilder.loadClass(className + "Test", mockTestClassText);
            Map<String, FunctionVO> function = mock.getFunctionsByPublic();
            System.out.println(String.format("有%s个待执行方法，准备执行...", function.size()));
            System.out.println("======================================================================================================================");
            for (String functionName : function.keySet()) {
                System.out.println(String.format("-----[%s].[%s] start......", className, functionName));
                try {
                    System.out.println("|\t\t\t\t\t\t\t\t\t\t\t\t\t|");
                    System.out.println("|\t\t\t\t\t\t\t\t\t\t\t\t\t|");
                    // Each test is invoked by its function name with no arguments, matching the
                    // no-parameter @Test methods generated above.
                    ClassLoadBuilder.invoke(cls, functionName, new Class[]{}, new Object[]{});
                    System.out.println(String.format("-----[%s].[%s] mock success!", className, functionName));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(String.format("-----[%s].[%s] ERROR!!!", className, functionName));
                }
                System.out.println("");
                System.out.println("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives e.g. "/home/u/proj/src/main/java/com/a" for package "com.a", without a trailing
     * separator; execute adds one before the file name.
     */
    private static String getJavaFilePath(String pre, String pkg) {
        String[] pathArr = pkg.split("\\.");
        List<String> ps = new ArrayList<>(Arrays.asList("src", "main", "java"));
        ps.addAll(Arrays.asList(pathArr));
        return pre + String.join(File.separator, ps);
    }
}

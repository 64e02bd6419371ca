/*
 * Checks JavaFileParser against the fixture OrderService.java: package and imports, annotated
 * fields, functions chosen by modifier, and body lines. Body lines must have multi-line statements
 * joined and comments kept. It also checks parseMockCode, which splits one DAO call statement into
 * its parts.
 */
package com.galmedex.auto.mock.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galmedex.auto.mock.vo.FunctionVO;
import com.galmedex.auto.mock.vo.MockCodeVo;
import com.galmedex.auto.mock.vo.ParmVO;
import com.galmedex.auto.mock.vo.VariableVO;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class JavaFileParserTest {

    /**
     * Reads the fixture under src/test/resources as text; the fixture is never compiled.
     */
    private final JavaFileParser parser = new JavaFileParser("src/test/resources/OrderService.java");

    @Test
    public void packageAndExplicitImports() {
        assertEquals("shop.service", parser.getPackage());
        // The static import of emptyList is left out, so only plain imports are expected.
        assertEquals(Arrays.asList("import java.util.List;", "import shop.dao.OrderDao;"), parser.getImports());
    }

    @Test
    public void fieldsByAnnotation() {
        assertEquals(Arrays.asList(new VariableVO("orderDao", "OrderDao")), parser.getVariableByAnnotation("@Autowired"));
        assertEquals(Arrays.asList(new VariableVO("stockDao", "StockDao")), parser.getVariableByAnnotation("@Resource"));
    }

    @Test
    public void functionsByModifierAndAll() {
        Map<String, FunctionVO> publics = parser.getFunctionsByFuncModifier("public");
        // Only place is public; check is private and items is protected.
        assertEquals(1, publics.size());
        assertEquals(Arrays.asList(new ParmVO("int", "amount"), new ParmVO("String", "item")), publics.get("place").getParms());
        // Annotations before a parameter are skipped.
        assertEquals(Arrays.asList(new ParmVO("List<String>", "names"), new ParmVO("long", "limit")),
                parser.getFunctionsByFuncModifier("protected").get("items").getParms());
        // A field initialised by a call is not a function.
        assertEquals(3, parser.getAllFunctions().size());
        // A modifier with a return type narrows the match: "public int" selects place alone.
        assertEquals(1, parser.getAllFunctions("public int").size());
    }

    /**
     * The reserve call spans two fixture lines and comes back as one line with the line break and
     * indentation removed. The comment trailing the stock line becomes its own line after the
     * statement.
     */
    @Test
    public void bodyLinesJoinStatementsAndKeepComments() {
        // Code before a trailing comment is kept, "//" in a string starts no comment, "||" is kept.
        assertEquals(Arrays.asList("// 库存不足时不下单", "int stock = stockDao.count(item);", "// 可用库存",
                "orderDao.reserve(\"//\" + item,amount);", "return check(amount) || stock > 0 ? amount : 0;"),
                parser.getFunctionBodyByName("place"));
        // The declaration is found, not the earlier call.
        FunctionVO check = parser.getFunctionByFuncName("check");
        assertEquals(Arrays.asList(new ParmVO("int", "amount")), check.getParms());
        // The body stored on the FunctionVO must equal the one getFunctionBodyByName returns.
        assertEquals(parser.getFunctionBodyByName("check"), check.getBody());
    }

    @Test
    public void parseMockCodeWithAndWithoutAssignment() {
        // The declared type "List<String>" is kept whole as the statement and also split into the
        // raw class "List" and the generic part "<String>".
        MockCodeVo assigned = JavaFileParser.parseMockCode("List<String> names = orderDao.find(a, b);", "orderDao");
        assertEquals("List<String>", assigned.getStatement());
        assertEquals("List", assigned.getResClass());
        assertEquals("<String>", assigned.getParadigm());
        assertEquals("names", assigned.getName());
        assertEquals("find", assigned.getFunctionName());
        // Arguments are split on commas without trimming, so " b" keeps its leading space.
        assertEquals(Arrays.asList("a", " b"), assigned.getParmNames());

        MockCodeVo bare = JavaFileParser.parseMockCode("orderDao.reserve(item,amount);", "orderDao");
        // With no assignment there is no variable name, but the DAO field and the method are still
        // found.
        assertNull(bare.getName());
        assertEquals("orderDao", bare.getIocObjName());
        assertEquals("reserve", bare.getFunctionName());
        assertEquals(Arrays.asList("item", "amount"), bare.getParmNames());
    }
}

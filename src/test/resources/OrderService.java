/*
 * Parsed as text by JavaFileParserTest. Each part below is a case the parser must handle.
 */
package shop.service;

import java.util.List;
import shop.dao.OrderDao;
import static java.util.Collections.emptyList;

public class OrderService {

    @Autowired
    private OrderDao orderDao;

    @Resource
    private StockDao stockDao;

    /**
     * A field set by a call, which must not count as a function.
     */
    private List<String> none = emptyList();

    public int place(int amount, String item) {
        // 库存不足时不下单
        int stock = stockDao.count(item); // 可用库存
        // The "//" inside a string starts no comment, and the statement runs over two lines.
        orderDao.reserve("//" + item,
                amount);
        return check(amount) || stock > 0 ? amount : 0;
    }

    private boolean check(int amount) {
        return amount > 0;
    }

    /**
     * The annotation on names must be skipped when parameters are read.
     */
    protected List<String> items(@Param List<String> names, long limit) {
        return orderDao.find(names);
    }
}

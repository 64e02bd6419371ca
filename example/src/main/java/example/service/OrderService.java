/*
 * Places orders against the stock reported by the injected OrderDao, and passes item lookups and
 * stock reads straight to it.
 */
package example.service;

import example.dao.OrderDao;

import java.util.List;

import javax.annotation.Resource;

public class OrderService {

    @Resource
    private OrderDao orderDao;

    /**
     * Reserves only when stock covers the amount, so equal stock is enough. With stock 5, amount 5
     * reserves and returns 5, while amount 7 returns 0 and reserves nothing.
     */
    public int place(int amount, String item) {
        // 库存不足时不下单
        if (stockOf(item) < amount) {
            return 0;
        }
        orderDao.reserve(item, amount);
        return amount;
    }

    public List<String> items(List<String> names) {
        return orderDao.findItems(names);
    }

    public int stock(String item) {
        return stockOf(item);
    }

    private int stockOf(String item) {
        return orderDao.stock(item);
    }
}

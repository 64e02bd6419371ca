/*
 * Declares the stock, reservation and item-lookup operations that OrderService calls.
 */
package example.dao;

import java.util.List;

public interface OrderDao {

    int stock(String item);

    void reserve(String item, int amount);

    List<String> findItems(List<String> names);
}

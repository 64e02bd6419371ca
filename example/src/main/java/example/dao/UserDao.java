/*
 * Declares user data operations: find a name by id, save, award a Point, and list names.
 */
package example.dao;

import example.model.Point;

import java.util.List;

public interface UserDao {

    String findName(long id);

    void save(String name);

    List<String> findAll(List<String> names);

    void award(Point point);

    List<String> findByInitial(char initial);
}

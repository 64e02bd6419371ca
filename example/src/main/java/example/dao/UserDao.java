package example.dao;

import java.util.List;

public interface UserDao {

    String findName(long id);

    void save(String name);

    List<String> findAll(List<String> names);
}

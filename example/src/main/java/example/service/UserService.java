/*
 * Serves user names, saves and point awards through the Autowired UserDao. Every method except
 * getName hands its argument straight to the matching DAO call.
 */
package example.service;

import example.dao.UserDao;
import example.model.Point;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class UserService {

    @Autowired
    private UserDao userDao;

    /**
     * An empty name falls back to the name stored for id 0. Either way the result is trimmed, so "
     * Ann " becomes "Ann".
     */
    public String getName(long id) {
        String name = userDao.findName(id);
        if (name.isEmpty()) {
            name = userDao.findName(0);
        }
        return name.trim();
    }

    public void save(String name) {
        userDao.save(name);
    }

    public List<String> filter(List<String> names) {
        // userDao keeps the order of the names
        return userDao.findAll(names);
    }

    public void award(Point point) {
        userDao.award(point);
    }

    public List<String> byInitial(char initial) {
        return userDao.findByInitial(initial);
    }
}

package example.service;

import example.dao.UserDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class UserService {

    @Autowired
    private UserDao userDao;

    public String getName(long id) {
        String name = userDao.findName(id);
        return name.trim();
    }

    public void save(String name) {
        userDao.save(name);
    }

    public List<String> filter(List<String> names) {
        return userDao.findAll(names);
    }
}

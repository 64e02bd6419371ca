package com.galmedex.auto.mock.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A field marked @Autowired or @Resource, e.g. "private UserDao userDao;".
 */
@Data
@AllArgsConstructor
public class VariableVO {

    /**
     * 字段名，如 "userDao"
     */
    private String name;

    /**
     * 字段类型，如 "UserDao"
     */
    private String className;
}

package com.galmedex.auto.mock.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One parameter of a source function, e.g. "List<String> names".
 */
@Data
@AllArgsConstructor
public class ParmVO {

    /**
     * 参数类型，含泛型，如 "List<String>"
     */
    private String statement;

    /**
     * 参数名，如 "names"
     */
    private String name;
}

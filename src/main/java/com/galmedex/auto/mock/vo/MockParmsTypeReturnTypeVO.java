/*
 * Holds a mocked method's return type and its parameter types, with accessors from Lombok's @Data.
 */
package com.galmedex.auto.mock.vo;

import java.util.List;

import lombok.Data;

@Data
public class MockParmsTypeReturnTypeVO {

    /**
     * 模拟方法返回值类型
     */
    private String returnType;


    /**
     * 模拟方法参数类型
     */
    private List<String> parms;
}

package com.galmedex.auto.mock.vo;

import java.util.List;

import lombok.Data;

/**
 * One function: from the source by JavaFileParser, or from reflection on a dependency's class.
 */
@Data
public class FunctionVO {

    /**
     * 函数名
     */
    private String name;

    /**
     * 源码中的参数，如 "String name"
     */
    private List<ParmVO> parms;

    /**
     * 函数体，一条语句一行
     */
    private List<String> body;

    /**
     * 返回值类型，反射得到，如 "void"、"java.lang.String"
     */
    private String returnType;

    /**
     * 参数类型，反射得到，如 "long"、"java.util.List"
     */
    private List<String> parmTypes;
}

package com.galmedex.auto.mock.vo;

import java.util.List;

import lombok.Data;

/*
模拟对象的解析结果
 */
@Data
public class MockCodeVo {


    /**
     * String flag = ctx.getString("aa");
     */
    private String statement;

    /**
     * Raw type before any generics, e.g. "List" for "List<String> x".
     */
    private String resClass;

    /**
     * Generic part with its angle brackets, e.g. "<String>". It is null when there is none.
     */
    private String paradigm;


    /**
     * String flag = ctx.getString("aa");
     * <p>
     * flag
     */
    private String name;


    /**
     * String flag = caseFacade.findCaseRunMod(departId, busLineCode, bsnId,parms);
     * <p>
     * caseFacade
     */
    private String iocObjName;

    /**
     * String flag = caseFacade.findCaseRunMod(departId, busLineCode, bsnId,parms);
     * <p>
     * findCaseRunMod
     */
    private String functionName;


    /**
     * String flag = caseFacade.findCaseRunMod(departId, busLineCode, bsnId,parms);
     * <p>
     * departId, busLineCode, bsnId,parms
     */
    private List<String> parmNames;


}

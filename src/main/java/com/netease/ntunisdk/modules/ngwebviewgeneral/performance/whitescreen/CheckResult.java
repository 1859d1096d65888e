/*
 * Immutable value holding one white-screen verdict, the name of the checker that produced it and a
 * free-form detail string. onCheckResult in the client tests the verdict with isWhiteScreen.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen;

/**
 * 白屏检测结果
 * 封装检测结果类型（白屏/正常），便于 Chain 统一处理结果
 */
public class CheckResult {
    
    public enum ResultType {
        /** 已确认是白屏 */
        WHITE_SCREEN,
        /** 正常页面（非白屏） */
        NORMAL
    }
    
    private final ResultType type;
    
    private final String checker;
    
    private final String detail;
    
    /**
     * Private, so every instance comes from whiteScreen or normal, and each of these fixes the
     * type.
     */
    private CheckResult(ResultType type, String checker, String detail) {
        this.type = type;
        this.checker = checker;
        this.detail = detail;
    }
    
    public static CheckResult whiteScreen(String checker, String detail) {
        return new CheckResult(ResultType.WHITE_SCREEN, checker, detail);
    }
    
    public static CheckResult normal(String checker, String detail) {
        return new CheckResult(ResultType.NORMAL, checker, detail);
    }
    
    public ResultType getType() {
        return type;
    }
    
    public String getChecker() {
        return checker;
    }
    
    public String getDetail() {
        return detail;
    }
    
    public boolean isWhiteScreen() {
        return type == ResultType.WHITE_SCREEN;
    }
}

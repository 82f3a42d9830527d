/*
 * Extracts the text inside result={...} from a semicolon-separated payment result; getResult
 * returns an empty string when no such part exists.
 */
package com.dralenia.qwb.utils;

/** 支付结果: resultStatus={...};memo={...};result={...} */
public class PayResult {
    private String result = "";

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("result={")) {
                // Cuts from after the opening brace up to the part's last closing brace:
                // result={ok} gives ok.
                result = part.substring("result={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResult() {
        return result;
    }
}

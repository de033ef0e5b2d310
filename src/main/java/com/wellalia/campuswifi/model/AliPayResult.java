/*
 * Parses an Alipay result string into its resultStatus and result values; a key the string lacks
 * leaves its getter returning null.
 */
package com.wellalia.campuswifi.model;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}":
 * 9000 is paid, 8000 waits for confirmation, 6001 was cancelled by the user.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        // Each part split on ';' must look like key={value}: a part without '={' or a closing
        // brace is skipped, and other keys such as memo are ignored. Example:
        // 'resultStatus={9000}' gives open 12 and value '9000'.
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(open + 2, part.length() - 1);
            switch (part.substring(0, open)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

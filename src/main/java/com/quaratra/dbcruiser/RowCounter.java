package com.quaratra.dbcruiser;

/**
 * Counts the rows of an import: all of them, those stored and those that failed.
 */
class RowCounter {

    private int totalCount;
    private int successCount;
    private int errorCount;

    void incrementTotal() { totalCount++; }

    void incrementSuccess() { successCount++; }

    void incrementError() { errorCount++; }

    int getTotalCount() { return totalCount; }

    int getSuccessCount() { return successCount; }

    int getErrorCount() { return errorCount; }
}

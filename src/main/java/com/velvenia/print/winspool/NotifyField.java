/*
 * Contract for a spooler notification field: its numeric field code and which member of the
 * notification data holds its value. DataSource names that member.
 */
package com.velvenia.print.winspool;

public interface NotifyField {

  short getValue();

  DataSource getDataSource();

  enum DataSource {
    DATA("Data"),
    ADW_DATA("adwData"),
    /**
     * A NOT_SUPPORTED field has no data member to read, so asking for its name throws rather than
     * returning "unsupported".
     */
    NOT_SUPPORTED("unsupported") {
      @Override
      public String getFieldName() {
        throw new UnsupportedOperationException();
      }
    };

    private final String fieldName;

    DataSource(String fieldName) {
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
  }
}

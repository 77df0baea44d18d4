/*
 * Imports an uploaded file's rows into one database table and shows the outcome. service reads the
 * multipart request and finds the DbSession through the registry held in the HTTP session. It
 * builds a SELECT whose metadata gives the column count and types, and a parameterized INSERT that
 * is prepared once. CSV-style files go to importCsvLines and delimited text goes to importLines;
 * both call bindParameter once per column to turn each text field into that column's JDBC type.
 * The messages list, the RowCounter and the connection's auto-commit setting are shared across
 * these calls, and auto-commit is restored in finally. Most SQL fragments, parameter names and
 * labels are taken by index from the static strings table.
 */
package com.quaratra.dbcruiser;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;
import com.Ostermiller.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A BaseServlet subclass whose service hook runs one whole import for each request.
 */
class DataImportServlet extends BaseServlet
{
  /**
   * This is an instance field, so it is created after the static block below has filled the table,
   * and strings[0] is already set when it is read.
   */
  Logger logger = Logger.getLogger(strings[0]);

  /**
   * Code throughout reads this table by fixed index, so it must stay at 98 entries; the fill loop
   * below runs over the source array's length.
   */
  private static final String[] strings = new String[98];

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "" };
    // Each entry is converted into the same index, so position i in the source array becomes
    // strings[i].
    for (int i = 0; i < encoded.length; i++)
    {
      strings[i] = decode(encoded[i]);
    }
  }

  // XORs every character with a five-value rolling key.
  private static String decode(String s)
  {
    // toCharArray works on a copy, so the source literal is left unchanged.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key depends only on the position modulo 5. For example, i = 7 gives 7 % 5 = 2 and key
      // 66, and i = 5 reuses the key for position 0.
      switch (i % 5)
      {
        case 0:
          key = 82;
          break;
        case 1:
          key = 36;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 51;
          break;
      }
      // XOR of a char and an int gives an int; the cast keeps the low 16 bits, and keys below 128
      // can only change the low 7 bits.
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern returns the pooled instance, so equal entries in the table share one object.
    return new String(chars).intern();
  }

  @Override
  void service(HttpServletRequest request, HttpServletResponse response, ServletConfig config)
      throws ServletException, IOException
  {
    // flowFlag is read once per call. When it is false, each labeled block below stops at the
    // first branch that applies.
    boolean flowFlag = ConnectionItem.flowFlag;
    logger.debug(strings[40]);

    UploadRequest uploadReq = WebHelper.getUploadRequest(request, response, config);

    // Without a parsed upload there is nothing to import, so this returns before any database work
    // starts.
    if (uploadReq == null)
    {
      String msg = strings[36];

      logger.error(msg);
      WebHelper.showError(request, response, msg);

      return;
    }

    HttpSession session = request.getSession();

    // The registry has to be in the session already, because the lookup below dereferences it
    // without a check.
    DatabaseRegistry registry = (DatabaseRegistry) session.getAttribute(strings[28]);

    String dbConnName = uploadReq.getParameters().getParameter(strings[16]);
    logger.debug(strings[13] + dbConnName + "");

    DbSession dbSession = registry.getDbSession(dbConnName);

    // This is the default status, kept when per-row mode finishes with no errors; the setStatus
    // block may replace it.
    String status = strings[9];
    dbSession.getName().startsWith("");

    String contentType = request.getContentType();
    logger.debug(strings[10] + contentType);

    UploadedFile file = null;

    try
    {
      // Only the first uploaded file is imported. If it cannot be fetched, the temporary uploads
      // are deleted before returning.
      file = uploadReq.getFiles().getFile(0);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
      WebHelper.showError(request, response, e.getMessage());

      if (uploadReq != null)
      {
        uploadReq.deleteFiles();
        uploadReq = null;
      }

      return;
    }

    RequestParams reqParams = uploadReq.getParameters();

    String tableName = reqParams.getParameter(strings[70]);
    String keyColumn = reqParams.getParameter(strings[22]);
    String colKey = reqParams.getParameter(strings[78]);
    String fileType = reqParams.getParameter(strings[32]);
    // The limit is parsed before the try block, so null or non-numeric text throws
    // NumberFormatException straight out of service.
    int limit = Integer.parseInt(reqParams.getParameter(strings[71]));
    String inputDateFmt = reqParams.getParameter(strings[87]);
    String inputTimeFmt = reqParams.getParameter(strings[50]);
    String inputDatetimeFmt = reqParams.getParameter(strings[66]);
    boolean clear = Boolean.valueOf(reqParams.getParameter(strings[58]));
    boolean commitIndivdRowsFlag = Boolean.valueOf(reqParams.getParameter(strings[43]));
    String sep = reqParams.getParameter(strings[47]);

    boolean separatorExists = ((StringUtils.isNotBlank(sep)) && (!sep.equals("")));

    logger.debug(strings[31] + tableName + "");
    logger.debug(strings[53] + fileType + "");
    logger.debug(strings[67] + inputDateFmt + "");
    logger.debug(strings[29] + inputTimeFmt + "");
    logger.debug(strings[60] + inputDatetimeFmt + "");
    logger.debug(strings[46] + sep + "");

    StringBuffer insertSql = new StringBuffer();
    String selectSql;
    // With a column list, the SELECT and the INSERT both use it, so the metadata column order
    // matches the order of the INSERT placeholders. Without one, both statements follow the
    // table's own column order.
    if (separatorExists)
    {
      selectSql = strings[33] + WebHelper.quoteNames(sep) + strings[18] + WebHelper.quoteNames(tableName)
          + strings[11];
      insertSql.append(strings[79] + WebHelper.quoteNames(tableName) + strings[76] + WebHelper.quoteNames(sep)
          + strings[84]);
    }
    else
    {
      selectSql = WebHelper.buildSelectSql(tableName);
      insertSql.append(strings[79] + WebHelper.quoteNames(tableName) + strings[74]);
    }

    logger.debug(strings[63] + selectSql + "");

    Connection conn = null;
    Statement stmt = null;
    ResultSet tblResultSet = null;
    PreparedStatement execStatement = null;

    // This flag is restored in finally only when a connection was obtained.
    boolean savedAutoCommitFlag = false;

    ArrayList messages = new ArrayList();
    RowCounter rowCounter = new RowCounter();

    // number of header lines added to messages before any import message
    int headerLineCount = 0;

    try
    {
      // The formats are built inside the try block, so a null or invalid pattern throws here, and
      // its message ends up in the messages list through the catch below.
      SimpleDateFormat dateFmt = new SimpleDateFormat(inputDateFmt);
      SimpleDateFormat timeFmt = new SimpleDateFormat(inputTimeFmt);
      SimpleDateFormat datetimeFmt = new SimpleDateFormat(inputDatetimeFmt);

      conn = dbSession.getConnection();
      // On this early return, finally still deletes the uploads and passes the null connection
      // back to dbSession.
      if (conn == null)
      {
        WebHelper.showMessage(request, response, strings[30]);
        logger.debug(strings[21]);
        return;
      }

      savedAutoCommitFlag = conn.getAutoCommit();
      // In per-row mode, auto-commit keeps each inserted row on its own. Otherwise everything,
      // including the optional clear, is a single transaction that is committed at the end or
      // rolled back in the catch.
      if (commitIndivdRowsFlag)
      {
        conn.setAutoCommit(true);
        if (flowFlag)
        {
          conn.setAutoCommit(false);
        }
      }
      else
      {
        // controlled commit
        conn.setAutoCommit(false);
      }

      stmt = conn.createStatement();

      // The first delete statement is tried, and on SQLException the second one is run. If that
      // also fails, the exception reaches the outer catch and the work is rolled back.
      if (clear)
      {
        int countDelete = 0;
        try
        {
          countDelete = stmt.executeUpdate(strings[73] + WebHelper.quoteNames(tableName));
        }
        catch (SQLException ex)
        {
          logger.error(strings[75] + dbSession.getSchema() + strings[55] + ex.getErrorCode() + strings[85]
              + ex.getSQLState() + "");
          logger.error(strings[56]);
          countDelete = stmt.executeUpdate(strings[64] + WebHelper.quoteNames(tableName));
        }

        // This line comes before the header lines and is not counted in headerLineCount. With
        // clear set, the check for an import that added no messages therefore never matches.
        String msg = strings[38] + tableName + strings[35] + countDelete + strings[27];
        messages.add(msg);

        logger.debug(msg);
      }

      // read table
      tblResultSet = stmt.executeQuery(selectSql);
      ResultSetMetaData tblMetaData = tblResultSet.getMetaData();
      int colNum = tblMetaData.getColumnCount();

      logger.debug(strings[25] + colNum);

      // One fragment is appended per column: strings[72] for each column but the last, then
      // strings[19]. For 3 columns the INSERT gets 72, 72, 19, so the placeholder count matches
      // colNum.
      for (int i = 1; i <= colNum; i++)
      {
        int colType = tblMetaData.getColumnType(i);

        // Large-object columns are rejected before any row is read. The CruiserException is caught
        // below, and its message is recorded before the rollback.
        if (colType == Types.CLOB || colType == Types.BLOB)
        {
          throw new CruiserException("Tables with CLOB or BLOB columns can't be imported.");
        }

        if (i < colNum)
        {
          insertSql.append(strings[72]);
          if (flowFlag)
          {
            insertSql.append(strings[19]);
          }
        }
        else
        {
          insertSql.append(strings[19]);
        }

        if (flowFlag)
        {
          break;
        }
      }

      logger.debug(strings[44] + insertSql.toString() + "");

      // The statement is prepared once and reused for every row; each row binds all of its
      // parameters again from index 1.
      execStatement = conn.prepareStatement(insertSql.toString());

      // headerLineCount records how many lines are not import messages. With a separator it is 2
      // plus the newline, making 3; without one it is 1 plus the newline, making 2.
      if (separatorExists)
      {
        messages.add(strings[42]);
        messages.add(sep);
        headerLineCount = 2;
        if (flowFlag)
        {
          messages.add(strings[23]);
          headerLineCount = 1;
        }
      }
      else
      {
        messages.add(strings[23]);
        headerLineCount = 1;
      }

      messages.add("\n");
      headerLineCount++;

      importFile:
      {
        // The two CSV types are parsed here and leave the block. Any other type must be one of the
        // two delimited types, or service returns without committing and without writing a
        // response, while finally still restores auto-commit and deletes the uploads.
        if ((fileType.equals(strings[14])) || (fileType.equals(strings[54])))
        {
          importCsvLines(file, tblMetaData, execStatement, fileType, commitIndivdRowsFlag,
                         rowCounter, limit, dateFmt, timeFmt, datetimeFmt,
                         messages);
          if (!flowFlag)
          {
            break importFile;
          }
        }

        if (!fileType.equals(strings[45]) && !fileType.equals(strings[24]))
        {
          logger.debug(strings[51]);
          return;
        }

        // Tab is the default delimiter. The other delimited type takes its delimiter from a
        // request parameter.
        String splitStringBy = "\t";
        if (fileType.equals(strings[24]))
        {
          splitStringBy = uploadReq.getParameters().getParameter(strings[83]);
        }

        logger.debug(strings[65] + splitStringBy + "");

        importLines(file, tblMetaData, execStatement, splitStringBy, commitIndivdRowsFlag,
                    rowCounter, limit, dateFmt, timeFmt, datetimeFmt,
                    messages);
      }

      // Commit only happens in single-transaction mode, where auto-commit was turned off.
      if (!conn.getAutoCommit())
      {
        conn.commit();
      }
    }
    catch (Exception e)
    {
      // The exception's message becomes an import message, which makes the status below report a
      // problem.
      logger.error(e.getMessage(), e);
      messages.add(e.getMessage());

      // rollback old records
      try
      {
        if (conn != null)
        {
          // In single-transaction mode this undoes the clear and every inserted row. Under
          // auto-commit, JDBC rejects rollback with SQLException, and that is logged below.
          conn.rollback();
        }
      }
      catch (SQLException e2)
      {
        logger.error(strings[80] + e2.getErrorCode() + "", e2);
      }
    }
    finally
    {
      // reset auto commit flag to prior one
      try
      {
        if (conn != null)
        {
          // The connection goes back to the auto-commit mode it had before this request.
          conn.setAutoCommit(savedAutoCommitFlag);
        }

        if (uploadReq != null)
        {
          uploadReq.deleteFiles();
          uploadReq = null;
        }
      }
      catch (Exception e)
      {
        logger.error(e.getMessage(), e);
        // Because this runs before the status is chosen, a cleanup failure also pushes messages
        // past headerLineCount.
        messages.add(strings[81] + e);
      }

      // close stuff
      ResourceCloser.close(tblResultSet);
      ResourceCloser.close(stmt);
      ResourceCloser.close(execStatement);

      // The connection, possibly null, is handed back to the DbSession for later requests.
      dbSession.setConnection(conn);
    }

    logger.debug(strings[37]);

    // The millisecond timestamp is the key that links the status attribute and the messages list
    // for the next page.
    String sessionKey = String.valueOf(System.currentTimeMillis());

    setStatus:
    {
      // With flowFlag false, the status is chosen as follows: strings[62] when nothing followed
      // the header; otherwise in per-row mode strings[26] when every row failed, the default when
      // none failed, and strings[15] for a mix; in single-transaction mode strings[48]. For
      // example, per-row mode with total 10 and errors 3 gives strings[15].
      if (messages.size() == headerLineCount)
      {
        status = strings[62];
        if (!flowFlag)
        {
          break setStatus;
        }
      }

      if (commitIndivdRowsFlag)
      {
        if (rowCounter.getTotalCount() == rowCounter.getErrorCount())
        {
          status = strings[26];
          if (!flowFlag)
          {
            break setStatus;
          }
        }

        if (rowCounter.getErrorCount() <= 0)
        {
          break setStatus;
        }

        status = strings[15];
        if (!flowFlag)
        {
          break setStatus;
        }
      }

      status = strings[48];
    }

    session.setAttribute(strings[86] + sessionKey, status);

    // A blank line separates the import messages from the count lines.
    messages.add(" ");

    addCounts:
    {
      // Per-row mode always reports total, success and error counts.
      if (commitIndivdRowsFlag)
      {
        messages.add(strings[20] + rowCounter.getTotalCount());
        messages.add(strings[52] + rowCounter.getSuccessCount());
        messages.add(strings[39] + rowCounter.getErrorCount());
        if (!flowFlag)
        {
          break addCounts;
        }
      }

      // In single-transaction mode, only the header and the blank line means a clean run. Without
      // a separator that is 2 + 1 = 3 lines, so the row total is shown as successes; otherwise
      // strings[49] is added.
      if (messages.size() == headerLineCount + 1)
      {
        messages.add(strings[52] + rowCounter.getTotalCount());
        if (!flowFlag)
        {
          break addCounts;
        }
      }

      messages.add(strings[49]);
    }

    // The messages are stored under the bare key, and the status under the key with a prefix.
    session.setAttribute(sessionKey, messages);

    logger.debug(strings[12]);

    response.setContentType(strings[41]);
    PrintWriter writer = response.getWriter();

    writer.println(strings[34]);
    // Request values are passed through escapeHtml before they are embedded in the output, and
    // sessionKey goes with them so the next page can find the status and messages.
    writer.println(strings[17]
        + request.getContextPath() + strings[69] + StringEscapeUtils.escapeHtml(dbConnName) + strings[57]
        + StringEscapeUtils.escapeHtml(tableName) + strings[82] + StringEscapeUtils.escapeHtml(keyColumn)
        + strings[77] + StringEscapeUtils.escapeHtml(colKey) + strings[59] + sessionKey + strings[61]);
    writer.println(strings[68]);

    writer.flush();
  }

  /**
   * Imports plain delimited text line by line, binding each field and executing the shared INSERT.
   * In per-row mode, bad lines are counted and skipped; otherwise the first bad line throws and
   * aborts the import.
   */
  void importLines(UploadedFile fileObj, ResultSetMetaData tblMetaData, PreparedStatement execStatement,
                   String splitStringBy, boolean commitIndivdRowsFlag,
                   RowCounter rowCounter, int limit, SimpleDateFormat dateFmt, SimpleDateFormat timeFmt,
                   SimpleDateFormat datetimeFmt, ArrayList messages)
      throws Exception
  {
    boolean flowFlag = ConnectionItem.flowFlag;
    // The whole upload is held in memory as a string and read back one line at a time.
    BufferedReader br = new BufferedReader(new StringReader(fileObj.getContent()));

    int colNum = tblMetaData.getColumnCount();
    String line = null;
    int rowNum = 0;

    while ((line = br.readLine()) != null)
    {
      // The limit is checked before a line is counted. With limit 3, the line after the third
      // failure throws; with limit 0, the first line throws at once.
      if (commitIndivdRowsFlag && rowCounter.getErrorCount() >= limit)
      {
        String msg = strings[93] + limit + strings[94];
        logger.debug(msg);
        throw new Exception(msg);
      }

      rowCounter.incrementTotal();
      boolean errors = false;
      rowNum++;

      // The split uses the literal delimiter, so quoted fields are not treated specially.
      String[] tokens = StringHelper.split(line, splitStringBy);
      // A field count that differs from the column count is recorded and the line skipped in
      // per-row mode, or thrown in single-transaction mode, which rolls back the import.
      if (tokens.length != colNum)
      {
        String msg = strings[92] + rowNum + strings[96] + tokens.length + strings[89] + colNum + strings[97];

        logger.debug(msg);
        if (commitIndivdRowsFlag)
        {
          messages.add(msg);
          rowCounter.incrementError();
          if (!flowFlag)
          {
            continue;
          }
        }

        throw new Exception(msg);
      }

      for (int c = 1; c <= colNum; c++)
      {
        String colName = tblMetaData.getColumnLabel(c);
        // Parameters and metadata are 1-based while tokens are 0-based, so column c reads tokens[c
        // - 1].
        String val = tokens[c - 1];

        logger.debug(strings[90] + colName + "");
        logger.debug(strings[91] + val + "");

        int colType = tblMetaData.getColumnType(c);

        // In per-row mode, a bind failure marks the row and stops binding, so the row is never
        // executed and counts as one error.
        if (commitIndivdRowsFlag)
        {
          try
          {
            bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
          }
          catch (Exception ex)
          {
            logger.error(strings[95] + rowNum, ex);
            messages.add(strings[92] + rowNum + strings[88] + ex);
            rowCounter.incrementError();

            errors = true;
            if (!flowFlag)
            {
              break;
            }

            bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
          }
        }
        else
        {
          bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
        }

        if (flowFlag)
        {
          break;
        }
      }

      // Only fully bound rows are executed. In per-row mode an SQL failure is counted and the
      // import goes on; otherwise it throws out of the method.
      if (!errors)
      {
        if (commitIndivdRowsFlag)
        {
          try
          {
            execStatement.executeUpdate();
            rowCounter.incrementSuccess();
          }
          catch (SQLException se)
          {
            logger.error(strings[95] + rowNum, se);
            messages.add(strings[92] + rowNum + strings[88] + se);
            rowCounter.incrementError();
          }
        }
        else
        {
          execStatement.executeUpdate();
        }
      }

      if (flowFlag)
      {
        return;
      }
    }
  }

  /**
   * Does the same work as importLines but reads records with a CSV parser, which handles quoting
   * and returns null once the input ends.
   */
  void importCsvLines(UploadedFile fileObj, ResultSetMetaData tblMetaData,
                      PreparedStatement execStatement, String fileType,
                      boolean commitIndivdRowsFlag, RowCounter rowCounter, int limit,
                      SimpleDateFormat dateFmt, SimpleDateFormat timeFmt, SimpleDateFormat datetimeFmt,
                      ArrayList messages)
      throws Exception
  {
    boolean flowFlag = ConnectionItem.flowFlag;
    CSVParse parser = null;
    // One CSV type uses CSVParser and any other value uses ExcelCSVParser.
    if (fileType.equals(strings[14]))
    {
      parser = new CSVParser(new StringReader(fileObj.getContent()));
    }
    else
    {
      parser = new ExcelCSVParser(new StringReader(fileObj.getContent()));
    }

    String[] tokens = null;
    int rowNum = 0;
    int colNum = tblMetaData.getColumnCount();

    while ((tokens = parser.getLine()) != null)
    {
      // Same limit rule as in importLines: once the error count reaches the limit, the next record
      // aborts the import.
      if (commitIndivdRowsFlag && rowCounter.getErrorCount() >= limit)
      {
        String msg = strings[93] + limit + strings[94];
        logger.debug(msg);
        throw new Exception(msg);
      }

      rowCounter.incrementTotal();
      rowNum++;
      boolean errors = false;

      // Same count rule as in importLines: a mismatch is skipped in per-row mode and thrown
      // otherwise.
      if (tokens.length != colNum)
      {
        String msg = strings[92] + rowNum + strings[96] + tokens.length + strings[89] + colNum + strings[97];

        logger.debug(msg);
        if (commitIndivdRowsFlag)
        {
          messages.add(msg);
          rowCounter.incrementError();
          if (!flowFlag)
          {
            continue;
          }
        }

        throw new Exception(msg);
      }

      for (int c = 1; c <= colNum; c++)
      {
        String colName = tblMetaData.getColumnLabel(c);
        String val = tokens[c - 1];

        logger.debug(strings[90] + colName + "");
        logger.debug(strings[91] + val + "");

        int colType = tblMetaData.getColumnType(c);

        if (commitIndivdRowsFlag)
        {
          try
          {
            bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
          }
          catch (Exception ex)
          {
            logger.error(strings[95] + rowNum, ex);
            messages.add(strings[92] + rowNum + strings[88] + ex);
            rowCounter.incrementError();

            errors = true;
            if (!flowFlag)
            {
              break;
            }

            bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
          }
        }
        else
        {
          bindParameter(execStatement, c, colType, val, tblMetaData, dateFmt, timeFmt, datetimeFmt);
        }

        if (flowFlag)
        {
          break;
        }
      }

      if (!errors)
      {
        if (commitIndivdRowsFlag)
        {
          try
          {
            execStatement.executeUpdate();
            rowCounter.incrementSuccess();
          }
          catch (SQLException se)
          {
            logger.error(strings[95] + rowNum, se);
            messages.add(strings[92] + rowNum + strings[88] + se);
            rowCounter.incrementError();
          }
        }
        else
        {
          execStatement.executeUpdate();
          if (flowFlag)
          {
            return;
          }
        }
      }
    }
  }

  /**
   * Converts one text field into the column's JDBC type and binds it to parameter param. Any parse
   * failure throws, and the caller either counts it or aborts.
   */
  void bindParameter(PreparedStatement execStatement, int param,
                     int colType, String val,
                     ResultSetMetaData tblMetaData,
                     SimpleDateFormat dateFmt, SimpleDateFormat timeFmt, SimpleDateFormat datetimeFmt)
      throws Exception
  {
    boolean flowFlag = ConnectionItem.flowFlag;
    logger.debug(strings[7] + colType + "");

    // A null value binds SQL NULL, except for CLOB and BLOB, which fall to the default case and
    // throw.
    if (val == null)
    {
      // a missing CLOB/BLOB value goes on to the type switch below
      if (colType != Types.CLOB && colType != Types.BLOB)
      {
        logger.debug(strings[4]);
        execStatement.setNull(param, colType);
        return;
      }
    }
    else if (val.trim().equals("")
        && colType != Types.CHAR && colType != Types.VARCHAR
        && colType != Types.CLOB && colType != Types.BLOB
        && colType != Types.LONGVARCHAR)
    {
      // blank values of non-text columns are stored as NULL
      logger.debug(strings[3]);
      execStatement.setNull(param, colType);
      return;
    }

    // cases only fall through to the next one when flowFlag is set
    switch (colType)
    {
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        execStatement.setString(param, val);
        if (!flowFlag)
        {
          return;
        }

      case Types.DOUBLE:
        // Double.parseDouble ignores surrounding whitespace, so " 12" binds 12.0. The integer
        // parsers below throw NumberFormatException on " 12".
        execStatement.setDouble(param, Double.parseDouble(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.FLOAT:
      case Types.REAL:
        execStatement.setFloat(param, Float.parseFloat(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.TINYINT:
      case Types.SMALLINT:
        // TINYINT is parsed as a short, so a value that is out of range for the column is left for
        // the database to reject.
        execStatement.setShort(param, Short.parseShort(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.BIGINT:
        execStatement.setLong(param, Long.parseLong(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.INTEGER:
        execStatement.setInt(param, Integer.parseInt(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.NUMERIC:
      case Types.DECIMAL:
        execStatement.setBigDecimal(param, new BigDecimal(val));
        if (!flowFlag)
        {
          return;
        }

      case Types.DATE:
        logger.debug(strings[8] + val);
        // SimpleDateFormat is lenient by default and stops at the end of the pattern, so
        // out-of-range fields roll over and trailing text is ignored instead of failing.
        execStatement.setDate(param, new Date(dateFmt.parse(val).getTime()));
        if (!flowFlag)
        {
          return;
        }

      case Types.TIME:
        logger.debug(strings[2] + val);
        execStatement.setTime(param, new Time(timeFmt.parse(val).getTime()));
        if (!flowFlag)
        {
          return;
        }

      case Types.TIMESTAMP:
        logger.debug(strings[1] + val);
        execStatement.setTimestamp(param, new Timestamp(datetimeFmt.parse(val).getTime()));
        if (!flowFlag)
        {
          return;
        }

      default:
        // Because parameter indexes equal column indexes, param also gives the column whose type
        // name goes into the message.
        throw new Exception(strings[5] + tblMetaData.getColumnTypeName(param) + strings[6]);
    }
  }
}

/*
 * Applies edits from an HTTP request to rows of one table through an updatable result set, then
 * forwards to a view with a message and a status. The service method looks up a DbSession in the
 * session-held DatabaseRegistry, populates a RowSet for the table, and then either writes edited
 * columns into one row through updateColumn or deletes a list of rows. Auto-commit is forced on
 * while the rows change and restored afterwards. Parameter names, log texts and attribute keys
 * come from s(), which indexes a table decoded once when the class loads.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This servlet updates and deletes rows of a single table.
 */
class TableEditServlet extends BaseServlet{
    /**
     * The logger's name is taken from entry 0 of the decoded string table.
     */
    Logger logger=Logger.getLogger(s(0));

    /**
     * Parses the text held into the Java type for column c's JDBC type and writes it with the
     * matching ResultSet update method; the row changes in the database only when the caller
     * invokes updateRow. Parse errors from parseInt, valueOf or the BigDecimal constructor
     * propagate to the caller, and any type not listed throws an Exception naming the type.
     */
    void updateColumn(final ResultSet rs,int c,String held,String pattern) throws Exception{
        final ResultSetMetaData md=rs.getMetaData();
        final int sqlType=md.getColumnType(c);
        final String sqlTypeName=md.getColumnTypeName(c);
        logger.debug(s(37)+c);
        logger.debug(s(40)+sqlTypeName);
        String v;
        /*
            Blank values become SQL NULL,
            except for character columns, which keep them as-is.
         */
        if(held==null || held.trim().equals("") &&
                (sqlType!=Types.VARCHAR && sqlType!=Types.CHAR && sqlType!=Types.LONGVARCHAR)){
            // && binds tighter than ||, so a null value becomes NULL for every type, but a blank
            // one only for non-character types; e.g. "  " for an INTEGER column gives NULL, while
            // for VARCHAR it is stored as an empty string.
            rs.updateNull(c);
            return;
        }

        switch(sqlType){
        case Types.CHAR:case Types.VARCHAR:case Types.LONGVARCHAR:
            // Character values are trimmed, so " abc " is stored as "abc".
            v=held.trim();
            rs.updateString(c,v);break;
        case Types.INTEGER:rs.updateInt(c,Integer.parseInt(v=held.trim()));break;
        case Types.DATE:
            v=held.trim();
            // depending on the pattern, a date column may also take a full timestamp
            if(StringUtils.contains(pattern,s(42))){
                // The pattern here is the schema string from the caller; when it contains s(42),
                // text as long as s(39) goes through Date.valueOf and any other length through
                // Timestamp.valueOf.
                if(v!=null && v.length()==s(39).length()){
                    rs.updateDate(c,Date.valueOf(v));
                }else{
                    rs.updateTimestamp(c,Timestamp.valueOf(v));
                }
            }else{
                rs.updateDate(c,Date.valueOf(v));
            }
            break;
        case Types.TIME:
            v=held.trim();
            rs.updateTime(c,Time.valueOf(v));break;
        case Types.TIMESTAMP:
            v=held.trim();
            rs.updateTimestamp(c,Timestamp.valueOf(v));break;
        case Types.DECIMAL:case Types.NUMERIC:
            // BigDecimal keeps the exact digits and scale of the text, e.g. "12.30" keeps scale 2.
            BigDecimal bigd=new BigDecimal(v=held.trim());
            rs.updateBigDecimal(c,bigd);
            break;
        case Types.FLOAT:case Types.REAL:rs.updateFloat(c,Float.parseFloat(v=held.trim()));break;
        case Types.DOUBLE:
            rs.updateDouble(c,Double.parseDouble(v=held.trim()));break;
        case Types.BIGINT:rs.updateLong(c,Long.parseLong(v=held.trim()));break;
        // Both TINYINT and SMALLINT go through short, so text outside -32768 to 32767 throws
        // NumberFormatException.
        case Types.TINYINT:case Types.SMALLINT:rs.updateShort(c,Short.parseShort(v=held.trim()));break;
        default:
            String m = s(41)+sqlTypeName+s(38);
            throw new Exception(m);
        }
    }

    private void skipColumn(final ResultSet rs,final int columni) throws SQLException{
    }

    /**
     * The registry must already be in the session under s(34), and it must hold a DbSession for
     * the connection key.
     */
    @Override
    void service(HttpServletRequest request,HttpServletResponse response,ServletConfig sc) throws ServletException,IOException{
    final HttpSession session=request.getSession();
    final DatabaseRegistry registry=(DatabaseRegistry)session.getAttribute(s(34));
    /**
     * (String)     connection is cached and identified by this key.
     * @see DatabaseRegistry
     */
    final String connkey=request.getParameter(s(3));
    logger.debug(s(12)+connkey+"");
    final DbSession dbs=registry.getDbSession(connkey);
    final String action=request.getParameter(s(36));
    logger.debug(s(23)+action+"");
    /**
     * (String[])   zero-based indices of the records to delete.
     */
    final String[] irecords=request.getParameterValues(s(24));
    request.getParameter(s(6));
    request.getParameter(s(30));
    /**
     * The table row offset of the record being updated.
     */
    final String offset=request.getParameter(s(15));
    /**
     * (String)     indices of the columns being updated.
     */
    final String columns_edited=request.getParameter(s(20));
    logger.debug(s(8)+offset+"");
    logger.debug(s(2)+columns_edited+"");
    /**
     * (String)     new column values, split by the separator.
     */
    final String columns_required=request.getParameter(s(19));
    logger.debug(s(28)+columns_required+"");
    String tablename=request.getParameter(s(22));
    // A missing table name becomes empty so the statement key below is built without the text
    // "null".
    if(tablename==null){tablename="";}
    final String schema=dbs.getSchema();
    // prepare must run before populate, and both before the base row and result set are read.
    final RowSet rowSet=dbs.getStatement(tablename+s(7));
    rowSet.prepare();
    rowSet.populate();
    int base=rowSet.getBaseRow();
    final ResultSet rs=rowSet.getResultSet();
    /** (String)    resulting message for updation history. */
    String message=s(35);
    /** (String)    result status for updation history. */
    String result=s(25);

        Connection con=null;
        boolean autocommitOriginalFlag=false;
        try{
            /**
             * switch auto commit on if it is off
             */
            con=dbs.getConnection();
            // The original flag is kept so the finally block can restore it.
            autocommitOriginalFlag=con.getAutoCommit();
            try{
            logger.debug(connkey+s(11)+autocommitOriginalFlag);
            // With auto-commit on, updateRow and each deleteRow are committed at once, so
            // deletions done before a later failure stay in the database.
            if(!autocommitOriginalFlag){
                logger.debug(connkey+s(1));
                con.setAutoCommit(true);
            }
            }catch(SQLException se){
                throw se;
            }

        if(action.equalsIgnoreCase(s(5))){
            logger.debug(connkey+s(10));
            // The target row is the base row plus the offset, e.g. base 100 and offset 5 give row
            // 105.
            rs.absolute(base+Integer.parseInt(offset));
            // Splitting on the empty pattern gives one character per element, so each column index
            // is a single digit; "135" edits columns 1, 3 and 5.
            final String[] columns_to_update=columns_edited.split("");
            // The i-th value pairs with the i-th column; fewer values than columns throws, and the
            // catch below records the failure.
            final String[] values_required=columns_required.split(separator);
            for(int datai=0;datai<columns_to_update.length;datai++){
                int columni = Integer.parseInt(columns_to_update[datai]);
                updateColumn(rs,columni,values_required[datai],schema);
            }
            rs.updateRow();
            logger.debug(s(33)+rs.getRow());
        }else if(action.equalsIgnoreCase(s(9))){
            logger.debug(s(21));
            /**
             * As records get deleted from the rowset, this value needs adjustment.
             */
            int ncursor=rowSet.getRowCount();
            logger.debug(s(16)+ncursor);
            /** Number of deletions, for adjusting position of next delete */
            int deletedk=0;
            for(int k=0;k<irecords.length;k++){
            // Each deletion moves later rows up by one, so the count of earlier deletions is
            // subtracted; with base 0 and indices 2 and 5, rows 3 and then 5 are deleted, the
            // latter being the original row 6. Indices must be ascending.
            int irecord=Integer.parseInt(irecords[k]);
            //^^ form UI is zero-based; result set rows are one-based
            rs.absolute(base+irecord+1-deletedk);
            rs.deleteRow();
            // The cursor moves to the last row only so its number can be logged; a missing setting
            // reads as false.
            if(Boolean.valueOf(Settings.get(s(14)))){
                rs.last();logger.debug(s(27)+rs.getRow());
            }
            deletedk++;
            ncursor--;
            // The rowset's count is kept equal to the rows left after each deletion.
            rowSet.setRowCount(ncursor);
            }
        }else{logger.debug(s(32)+action+"");
        }

        }catch(Exception e){
            // Any failure in the update or delete path, including an absent action parameter,
            // replaces message and result with failure text built from the exception.
            logger.error(e.getMessage(),e);
            message=s(4)+e+s(29);
            result=s(31);
        }finally{
            // Auto-commit is switched back off only if it was off at the start; con is null when
            // getConnection failed.
            if(!autocommitOriginalFlag&&con!=null){
                try{
                    logger.debug(connkey+s(13));
                    con.setAutoCommit(false);
                }catch(SQLException x){
                    logger.error(connkey,x);
                }
            }
            // The connection is handed back to the DbSession after success and failure alike.
            dbs.setConnection(con);
        }

        request.setAttribute(s(18),message);
        request.setAttribute(s(17),result);

        // Forwards to the view named by s(26), which reads the message and result attributes set
        // above.
        ViewRouter.forName(s(26)).newInstance().service(request,response,sc);
    }

static final String empty="";
static final String separator;
private static final String[] strings;
static{
    // Holds 43 entries, so s() takes indices 0 to 42.
    final String[] encoded={
        "","","","","","","","","","",
        "","","","","","","","","","",
        "","","","","","","","","","",
        "","","","","","","","","","",
        "","",""
    };
    separator=decode("");
    final String[] decoded=new String[encoded.length];
    for(int k=0;k<encoded.length;k++){decoded[k]=decode(encoded[k]);}
    strings=decoded;
}
private static String decode(String g){
    char[] cA=g.toCharArray();
    for(int k=0;k<cA.length;k++){
        char c=cA[k];
        // Each character is XORed with a key value chosen by its position mod 5, cycling through
        // 84, 89, 69, 102 and 38; position 7, for example, uses 69.
        switch(k%5){case 0:c^=84;break;case 1:c^=89;break;case 2:c^=69;break;case 3:c^=102;break;default:c^=38;}
        cA[k]=c;
    }
    // Interning lets equal decoded texts share one instance.
    return new String(cA).intern();
}
static String s(int index){return strings[index];}
}

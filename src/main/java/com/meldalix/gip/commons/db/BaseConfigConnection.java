/*
 * Holds the pool and connection settings that DBCon reads through IDBConnectionConfig, with
 * defaults in place before anything is loaded. The subclasses in DBConFactory build a Properties
 * object and call fillParams from their constructors; each key that is present overrides its
 * field, and each absent key leaves the default. Numbers and booleans are parsed from text, so a
 * non-integer count makes fillParams throw NumberFormatException, while any boolean text other
 * than true, in any case, reads as false.
 */
package com.meldalix.gip.commons.db;

import java.util.Properties;

abstract class BaseConfigConnection implements IDBConnectionConfig {

    /**
     * These defaults feed DBCon's BasicDataSource: auto-commit on, and abandoned connections
     * removed after 30 seconds and logged.
     */
    private boolean defaultAutoCommit = true;
    private boolean removeAbandoned = true;
    private int removeAbandonedTimeout = 30;
    private boolean logAbandoned = true;

    /**
     * Empty strings, not null. DBCon leaves the username and password unset when they are empty,
     * and it appends exurl to the JDBC URL, so an empty exurl adds nothing.
     */
    private String dbconfigname ="";
    private String dbpwd ="";
    private String dbuser ="";
    private String exurl ="";
    private int initcon = 2;
    /**
     * jdbcdriver and jdbcurl have no default and stay null unless a property supplies them.
     */
    private String jdbcdriver;
    private String jdbcurl;
    /**
     * Pool sizing defaults: 4 active, 4 idle and at least 1 idle, with maxwait of 20000 passed to
     * setMaxWait, which takes milliseconds.
     */
    private int maxcon = 4;
    private int maxidle = 4;
    private int maxwait = 20000;
    private int miniidle=1;
    
    public String getDbconfigname() {
        return dbconfigname;
    }
    public void setDbconfigname(String dbconfigname) {
        this.dbconfigname = dbconfigname;
    }
    public String getDbpwd() {
        return dbpwd;
    }
    public void setDbpwd(String dbpwd) {
        this.dbpwd = dbpwd;
    }
    public String getDbuser() {
        return dbuser;
    }
    public void setDbuser(String dbuser) {
        this.dbuser = dbuser;
    }
    public String getExurl() {
        return exurl;
    }
    public void setExurl(String exurl) {
        this.exurl = exurl;
    }
    public int getInitcon() {
        return initcon;
    }
    public void setInitcon(int initcon) {
        this.initcon = initcon;
    }
    public String getJdbcdriver() {
        return jdbcdriver;
    }
    public void setJdbcdriver(String jdbcdriver) {
        this.jdbcdriver = jdbcdriver;
    }
    public String getJdbcurl() {
        return jdbcurl;
    }
    public void setJdbcurl(String jdbcurl) {
        this.jdbcurl = jdbcurl;
    }
    public int getMaxcon() {
        return maxcon;
    }
    public void setMaxcon(int maxcon) {
        this.maxcon = maxcon;
    }
    public int getMaxidle() {
        return maxidle;
    }
    public void setMaxidle(int maxidle) {
        this.maxidle = maxidle;
    }
    public int getMaxwait() {
        return maxwait;
    }
    public void setMaxwait(int maxwait) {
        this.maxwait = maxwait;
    }
    public int getMiniidle() {
        return miniidle;
    }
    public void setMiniidle(int miniidle) {
        this.miniidle = miniidle;
    }

    /**
     * The miniidle field is filled from the key spelled minidle, which is the spelling
     * DBConFactory's builders write. containsKey is the only test, so a key that is present with
     * an empty value still reaches Integer.parseInt and throws NumberFormatException.
     */
    protected void fillParams(Properties prop) {
        if (prop.containsKey("minidle"))
            this.setMiniidle(Integer.parseInt(prop.getProperty("minidle")));

        if (prop.containsKey("initcon"))
            this.setInitcon(Integer.parseInt(prop.getProperty("initcon")));

        if (prop.containsKey("maxcon"))
            this.setMaxcon(Integer.parseInt(prop.getProperty("maxcon")));

        if (prop.containsKey("maxidle"))
            this.setMaxidle(Integer.parseInt(prop.getProperty("maxidle")));

        if (prop.containsKey("maxwait"))
            this.setMaxwait(Integer.parseInt(prop.getProperty("maxwait")));

        // Boolean.parseBoolean never throws; for example, a value of yes sets defaultAutoCommit to
        // false.
        if (prop.containsKey("defaultAutoCommit"))
            this.setDefaultAutoCommit(Boolean.parseBoolean(prop.getProperty("defaultAutoCommit")));

        if (prop.containsKey("removeAbandoned"))
            this.setRemoveAbandoned(Boolean.parseBoolean(prop.getProperty("removeAbandoned")));

        if (prop.containsKey("removeAbandonedTimeout"))
            this.setRemoveAbandonedTimeout(Integer.parseInt(prop.getProperty("removeAbandonedTimeout")));

        if (prop.containsKey("logAbandoned"))
            this.setLogAbandoned(Boolean.parseBoolean(prop.getProperty("logAbandoned")));

        // String settings are copied as given, including empty values; an empty dbuser or dbpwd
        // makes DBCon skip setting that credential.
        if (prop.containsKey("dbpwd"))
            this.setDbpwd(prop.getProperty("dbpwd"));
        if (prop.containsKey("dbconfigname"))
            this.setDbconfigname(prop.getProperty("dbconfigname"));

        if (prop.containsKey("dbuser"))
            this.setDbuser(prop.getProperty("dbuser"));

        if (prop.containsKey("jdbcdriver"))
            this.setJdbcdriver(prop.getProperty("jdbcdriver"));

        if (prop.containsKey("jdbcurl"))
            this.setJdbcurl(prop.getProperty("jdbcurl"));
        if (prop.containsKey("exurl"))
            this.setExurl(prop.getProperty("exurl"));
    }

    @Override
    public boolean getDefaultAutoCommit() {
        return defaultAutoCommit;
    }

    @Override
    public boolean getRemoveAbandoned() {
        return removeAbandoned;
    }

    @Override
    public int getRemoveAbandonedTimeout() {
        return removeAbandonedTimeout;
    }

    @Override
    public boolean getLogAbandoned() {
        return logAbandoned;
    }

    public void setDefaultAutoCommit(boolean defaultAutoCommit) {
        this.defaultAutoCommit = defaultAutoCommit;
    }

    public void setRemoveAbandoned(boolean removeAbandoned) {
        this.removeAbandoned = removeAbandoned;
    }

    public void setRemoveAbandonedTimeout(int removeAbandonedTimeout) {
        this.removeAbandonedTimeout = removeAbandonedTimeout;
    }

    public void setLogAbandoned(boolean logAbandoned) {
        this.logAbandoned = logAbandoned;
    }

}

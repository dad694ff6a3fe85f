/*
 * Holds one account record as plain mutable fields with no validation or derived values. It can be
 * built empty and filled through setters, or built in one call from all sixteen values in field
 * order. Each getter and setter reads or writes exactly one field, so any field may stay null
 * until something sets it.
 */
package com.example.connect;

public class app_login_json {
    private Integer id;

    private String nick;

    private String picUrl;

    private String email;

    private String phone;

    private String registerPT;

    private String registerClient;

    private String realName;

    /**
     * Boxed like the time fields, so it can be null; unboxing a null result of getisFirst into an
     * int throws NullPointerException.
     */
    private Integer isFirst;

    private String accountNam;

    private String accountPassword;

    private String readName;

    private String createdBy;

    /**
     * Stored exactly as the caller sets it; no conversion to or from any other time type happens
     * in this class.
     */
    private Integer updateTime;

    private String updateBy;

    private Integer createTime;

    /**
     * Leaves every field null, for callers that fill values one setter at a time.
     */
    public app_login_json() {}

    /**
     * Arguments are assigned by position. Many neighbouring parameters share the String type, so
     * two swapped arguments still compile and silently land in each other's fields.
     */
    public app_login_json(Integer id, String nick, String picUrl, String email, String phone,
                             String registerPT, String registerClient, String realName,
                             Integer isFirst, String accountNam, String accountPassword,
                             String readName, String createdBy, Integer updateTime, String updatedBy,
                             Integer createTime) {
        this.id = id;
        this.nick = nick;
        this.picUrl = picUrl;
        this.email = email;
        this.phone = phone;
        this.registerPT = registerPT;
        this.registerClient = registerClient;
        this.realName = realName;
        this.isFirst = isFirst;
        this.accountNam = accountNam;
        this.accountPassword = accountPassword;
        this.readName = readName;
        this.createdBy = createdBy;
        this.updateTime = updateTime;
        // The parameter is spelled updatedBy, but it fills the updateBy field that getupdateBy and
        // setupdateBy use.
        this.updateBy = updatedBy;
        this.createTime = createTime;
    }

    /**
     * Accessor names keep the field's lowercase first letter after get or set, so code that looks
     * up getId or setId by exact name will not find these methods.
     */
    public Integer getid() {
        return id;
    }

    public void setid(Integer id) {
        this.id = id;
    }

    public String getnick() {
        return nick;
    }

    public void setnick(String nick) {
        this.nick = nick;
    }

    public String getpicUrl() {
        return picUrl;
    }

    public void setpicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getemail() {
        return email;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public String getphone() {
        return phone;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public String getregisterPT() {
        return registerPT;
    }

    public void setregisterPT(String registerPT) {
        this.registerPT = registerPT;
    }

    public String getregisterClient() {
        return registerClient;
    }

    public void setregisterClient(String registerClient) {
        this.registerClient = registerClient;
    }

    public String getrealName() {
        return realName;
    }

    public void setrealName(String realName) {
        this.realName = realName;
    }

    public Integer getisFirst() {
        return isFirst;
    }

    public void setisFirst(Integer isFirst) {
        this.isFirst = isFirst;
    }

    public String getaccountNam() {
        return accountNam;
    }

    public void setaccountNam(String accountNam) {
        this.accountNam = accountNam;
    }

    public String getaccountPassword() {
        return accountPassword;
    }

    public void setaccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getreadName() {
        return readName;
    }

    public void setreadName(String readName) {
        this.readName = readName;
    }

    public String getcreatedBy() {
        return createdBy;
    }

    public void setcreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Integer getupdateTime() {
        return updateTime;
    }

    public void setupdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }

    public String getupdateBy() {
        return updateBy;
    }

    public void setupdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Integer getcreateTime() {
        return createTime;
    }

    public void setcreateTime(Integer createTime) {
        this.createTime = createTime;
    }
}

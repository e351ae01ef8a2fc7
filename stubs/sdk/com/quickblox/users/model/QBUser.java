// Stand-in for the QuickBlox SDK's QBUser: a user of the stand-in's store, or the fields of a
// request about one (fields left null are not part of the request).
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

import java.io.Serializable;

public class QBUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private String email;
    private StringifyArrayList<String> tags;
    private Integer fileId;

    public QBUser() {
    }

    /**
     * @param login the user's login
     */
    public QBUser(String login) {
        this.login = login;
    }

    /**
     * @param login    the user's login
     * @param password the user's password
     */
    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * @return the id the store gave the user, or null
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return the password; the service never answers one
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public StringifyArrayList<String> getTags() {
        return tags;
    }

    public void setTags(StringifyArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * @return the id of the user's uploaded picture, or null when the user has none
     */
    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    @Override
    public String toString() {
        return "QBUser{id=" + id + ", login=" + login + ", fullName=" + fullName + "}";
    }
}

package com.mitavia.uplinkixm.app.ftp;

/**
 * An FTP server that FtpActivity saves, lists, loads and uploads to. FtpActivity stores it as its
 * Gson JSON and finds the saved servers by the leading "name" field, so name stays the first field.
 */
public class Server {

    private String name;
    private String address;
    private String user;
    private String password;
    private String folder;

    public Server() {
    }

    public Server(String name, String address, String user, String password, String folder) {
        this.name = name;
        this.address = address;
        this.user = user;
        this.password = password;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}

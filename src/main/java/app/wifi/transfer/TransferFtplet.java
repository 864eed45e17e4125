package app.wifi.transfer;

import org.apache.ftpserver.ftplet.DefaultFtplet;

/**
 * The ftplet MainActivity registers with the FTP server; it keeps the server's default behaviour.
 */
public class TransferFtplet extends DefaultFtplet {
}

/*
 * Runs a desktop demo window that drives a fax server through a COM object, using late-bound JACOB
 * calls. The constructor creates that object and keeps its dispatch interface in static fields.
 * createContents then builds the login, command, receive and send panels; every command, receive
 * and send handler except the file browser first asks GetLoginInfo for "STATUS" and acts only on
 * "CONNECTED". Results come back as Variants and are compared as strings such as "SUCCESS",
 * "START" or "DONE". Once the register box succeeds, progress and fax notifications arrive as
 * window messages: myProc replaces the window procedure, updates the progress bars and message
 * list, and passes all other messages to the saved procedure.
 */
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.internal.win32.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;


/**
 * JFace window whose widget fields are filled by createContents and then read by the listeners, by
 * getfax and by myProc, so none of them may run before createContents has returned.
 */
public class CFXJAVADEMO extends ApplicationWindow {
	private Text ServerIP;
	private Text susername;
	private Text suserpassword;
	/**
	 * Both fields are static and are assigned in the constructor; faxObject is the dispatch
	 * interface that every Dispatch.call in this class targets.
	 */
	public static  ActiveXComponent objFax;			//jacob Active
	public static  Dispatch faxObject;   		//jacob Dispatch

	/**
	 * Task number sent as the last GetNewFax argument; getfax replaces it with the TASK of the
	 * newest fax, and a receive notification sets it to one below the announced ID.
	 */
	private Text m_nFaxTaskID;
	private Text m_strFaxFile;
	private Text m_strReceiver;
	/**
	 * Read-only copy of the last task ID returned by Send Fax; Group Fax passes it back to
	 * StartSendFax.
	 */
	private Text m_nGroupTaskID;
	/**
	 * File ID used by both download buttons and by the download-end handler, which all build the
	 * local path as the SDK path, then this ID, then ".tif".
	 */
	private Text m_strFaxFileID;
	/**
	 * Task ID used by the retry, stop and status buttons; Send Fax fills it in, and the user can
	 * overwrite it.
	 */
	private Text m_nSendTaskID;
	/**
	 * Receives one line per receive or send notification, with the newest line selected.
	 */
	private List m_lbMessage;
	private Button m_bMessage;
	private ProgressBar m_ctrlProgressDown;
	private Label m_strDownloadPercent;
	private Label m_strSendStatus;
	private Label m_strSendPage;
	private ProgressBar m_ctrlProgressSend;
	private Label Loginstatus;
	/**
	 * Together with m_nFaxTaskID, these pickers supply the values getfax sends; getfax and the
	 * receive notification both move them.
	 */
	private DateTime m_dtFaxDate;
	private DateTime m_dtFaxTime;
	private Button ButtonGetFax;
	private Button btnLoginButton;
	private Button btnLogout;
	
	// original window procedure of the shell, restored on unregister
	private int thisPreHandler;
	/**
	 * Handle of the composite given to createContents, stored as an int because the SetWindowLong
	 * and CallWindowProc calls here take int handles. It is passed to RegMessage and StartDownFax
	 * as the window that receives messages, and its procedure is the one swapped.
	 */
	private int myhwnd;
	/**
	 * Wraps myProc with four int arguments; its address, kept in the myProc field, is what
	 * SetWindowLong installs.
	 */
	private Callback myCallback;
	// address of the native callback wrapping myProc
	private int myProc;
	
	/**
	 * Message numbers counted from WM_USER+500; the three download messages are consecutive: begin
	 * at +9, percent at +10 and end at +11.
	 */
	static final int WM_CLIENT_MSG=OS.WM_USER+500;
	static final int WM_CLN_DOWN_FILE_BEGIN =WM_CLIENT_MSG +9;
	static final int WM_CLN_DOWN_FILE_PERCENT=WM_CLN_DOWN_FILE_BEGIN+1;	
	static final int WM_CLN_DOWN_FILE_END    =WM_CLN_DOWN_FILE_BEGIN+2 ;
	
	/**
	 * Receive (+23) and send (+24) notifications; myProc reads the fax or task ID from wParam and
	 * the server ID from lParam.
	 */
	static final int WM_CLN_NOTIFY_RECV_FAX=WM_CLIENT_MSG+23;
	static final int WM_CLN_NOTIFY_SEND_FAX=WM_CLIENT_MSG+24;
	

	/**
	 * Create the application window.
	 */
	public CFXJAVADEMO() {
		// A null parent shell makes the window a top-level shell.
		super(null);
		createActions();
		addToolBar(SWT.FLAT | SWT.WRAP);
		addMenuBar();
		addStatusLine();
		
	    // The COM object must exist before open() runs createContents, which already calls
	    // GetSDKPath to fill in the default send file.
	    objFax  = new ActiveXComponent ("CFXCOM.Connection");
	    faxObject  = objFax.getObject();
	
	}

	/**
	 * Create contents of the application window.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		myhwnd=(int)parent.handle;
		
		Group grpLogin = new Group(container, SWT.NONE);
		grpLogin.setText("Login");
		grpLogin.setBounds(44, 17, 223, 149);
		
		Label lblServer = new Label(grpLogin, SWT.NONE);
		lblServer.setBounds(22, 13, 54, 12);
		lblServer.setText("Server:");
		
		ServerIP = new Text(grpLogin, SWT.BORDER);
		ServerIP.setBounds(106, 10, 78, 18);
		ServerIP.setText("192.168.5.58");
		
		susername = new Text(grpLogin, SWT.BORDER);
		susername.setBounds(106, 34, 78, 18);
		susername.setText("admin");
		
		Label lblUser = new Label(grpLogin, SWT.NONE);
		lblUser.setBounds(22, 34, 54, 12);
		lblUser.setText("User:");
		
		Label lblPassword = new Label(grpLogin, SWT.NONE);
		lblPassword.setBounds(22, 58, 54, 12);
		lblPassword.setText("Password:");
		
		suserpassword = new Text(grpLogin, SWT.BORDER);
		suserpassword.setBounds(106, 58, 78, 18);
		suserpassword.setText("admin");
		
		btnLoginButton = new Button(grpLogin, SWT.NONE);
		btnLoginButton.setBounds(22, 82, 72, 22);
		btnLoginButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// On "SUCCESS" the login and logout buttons swap their enabled state, so exactly
				// one of them is enabled at a time; a failed login changes only the status label.
				Variant strRet = Dispatch.call(faxObject, "Login",new Object[] {ServerIP.getText(), susername.getText(), suserpassword.getText()});
				
				if ("SUCCESS".equals(strRet.toString()))
				{
						Loginstatus.setText("Login Success!");
						btnLoginButton.setEnabled(false);
						btnLogout.setEnabled(true);
				}
				else
				{
					Loginstatus.setText("Login Failed!");
				}
			}
		});
		btnLoginButton.setText("Login");
		
		
		btnLogout = new Button(grpLogin, SWT.NONE);
		btnLogout.setBounds(116, 82, 72, 22);
		btnLogout.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If logout fails, the logout button stays enabled so it can be pressed again.
				Variant strRet = Dispatch.call(faxObject, "Logout");
				if ("SUCCESS".equals(strRet.toString()))
				{
					Loginstatus.setText("Logout done!");
					btnLogout.setEnabled(false);
					btnLoginButton.setEnabled(true);
				
				}
				else
				{
					btnLogout.setEnabled(true);
				
				}
			}
		});
		btnLogout.setText("Logout");
		// Logout starts disabled and is enabled only by a successful login.
		btnLogout.setEnabled(false);
		
		
		
		
		// The listeners above refer to Loginstatus before this assignment, which is fine because
		// they run only on clicks after createContents returns.
		Loginstatus = new Label(grpLogin, SWT.BORDER);
		Loginstatus.setBounds(32, 110, 152, 12);
		Loginstatus.setText("login");
		


		
		
		
		Group grpCommand = new Group(container, SWT.NONE);
		grpCommand.setText("Command");
		grpCommand.setBounds(288, 17, 239, 149);
		
		Button Getsvrinfo = new Button(grpCommand, SWT.NONE);
		Getsvrinfo.setBounds(10, 15, 217, 22);
		Getsvrinfo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each command repeats this status check; any answer other than "CONNECTED" shows
				// the login warning instead of calling the server.
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
				
				Variant strRet = Dispatch.call(faxObject, "GetServerInformation");
				
				JOptionPane.showMessageDialog(null, strRet.toString());
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}
				
				
			}
		});
		Getsvrinfo.setText("Get Server Information");
		
		Button Getbusy = new Button(grpCommand, SWT.NONE);
		Getbusy.setBounds(10, 39, 217, 22);
		Getbusy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
				// Passes "now" as the only argument and shows the raw answer.
				Variant strRet = Dispatch.call(faxObject, "GetServerBusyValue", new Object[] {"now"});
				JOptionPane.showMessageDialog(null, strRet.toString());
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}

			}					
		});
		Getbusy.setText("Get Server Busy");
		
		// The check state is the registration request: ticking it registers for messages and
		// unticking it unregisters.
		m_bMessage = new Button(grpCommand, SWT.CHECK);
		m_bMessage.setBounds(10, 66, 134, 16);
		
		 m_bMessage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
							 
				 Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString())){
					
				  if (m_bMessage.getSelection())
					{
					  // Registers for both receive and send notifications, to be posted to myhwnd.
					  Variant strRet = Dispatch.call(faxObject, "RegMessage",new Object[] {"RECV_FAX|SEND_FAX", myhwnd, 0, 0});
					  
					  if ("SUCCESS".equals(strRet.toString()))
					  {
						  // subclass the shell so fax messages reach myProc
						  if (myProc!=0)
						  {OS.SetWindowLong (myhwnd, OS.GWL_WNDPROC, myProc);}
					  }
					}
				  else
					{
					  // The saved procedure is restored only when UnRegMessage succeeds; otherwise
					  // myProc stays installed.
					  Variant strRet = Dispatch.call(faxObject, "UnRegMessage");
					  if ("SUCCESS".equals(strRet.toString()))
					  {
						  OS.SetWindowLong (myhwnd, OS.GWL_WNDPROC, thisPreHandler);
					  }
					}
				}
				else
				{
					// Unticks the box again, since nothing was registered.
					m_bMessage.setSelection(false);
					
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}
				
			}					
		});
		 
		 
		m_bMessage.setText("Register Message");
		
		m_lbMessage = new List(grpCommand, SWT.BORDER | SWT.V_SCROLL);
		m_lbMessage.setBounds(10, 90, 217, 49);
		
		Group grpReceiveFax = new Group(container, SWT.NONE);
		grpReceiveFax.setText("Receive Fax");
		grpReceiveFax.setBounds(44, 172, 485, 131);
		
		Label lblGetNewFax = new Label(grpReceiveFax, SWT.NONE);
		lblGetNewFax.setBounds(22, 19, 78, 12);
		lblGetNewFax.setText("Get New Fax");
		
		m_strDownloadPercent = new Label(grpReceiveFax, SWT.NONE);
		m_strDownloadPercent.setBounds(257, 19, 107, 12);
		m_strDownloadPercent.setText("Percent:");
		
		// SWT DateTime months run from 0 to 11, which is why getfax adds one before sending.
		m_dtFaxDate = new DateTime(grpReceiveFax, SWT.BORDER);
		m_dtFaxDate.setBounds(22, 44, 85, 21);
		
		m_dtFaxTime = new DateTime(grpReceiveFax, SWT.BORDER | SWT.TIME);
		m_dtFaxTime.setBounds(137, 44, 78, 21);
		
		m_ctrlProgressDown = new ProgressBar(grpReceiveFax, SWT.NONE);
		m_ctrlProgressDown.setBounds(257, 45, 180, 17);
		
		Label lblLastTask = new Label(grpReceiveFax, SWT.NONE);
		lblLastTask.setBounds(22, 78, 54, 12);
		lblLastTask.setText("Last Task");
		
		Label lblFaxFile = new Label(grpReceiveFax, SWT.NONE);
		lblFaxFile.setBounds(257, 76, 54, 12);
		lblFaxFile.setText("Fax File");
		
		Button StartDownload = new Button(grpReceiveFax, SWT.NONE);
		StartDownload.setBounds(341, 73, 96, 22);
		StartDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
			        // An empty file ID does nothing and shows no dialog.
			        if (m_strFaxFileID.getText().length()>0) {
			                // With myhwnd given, success is answered as "START", and myProc then
			                // handles the begin, percent and end messages. For example, ID "57" is
			                // saved as the SDK path followed by "57.tif".
			                Variant strRet = Dispatch.call(faxObject, "StartDownFax",new Object[] {m_strFaxFileID.getText(), Dispatch.call(faxObject, "GetSDKPath").toString()+m_strFaxFileID.getText()+".tif", myhwnd, 0, 0 });
			              
			                if (!"START".equals(strRet.toString()))
			            	{
			                	JOptionPane.showMessageDialog(null,strRet.toString());
			                
			            	}
			        }
			       }
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}
				
				
			}
		});
		StartDownload.setText("Start Download");
		
		Button DownloadFax = new Button(grpReceiveFax, SWT.NONE);
		DownloadFax.setBounds(341, 98, 96, 22);
		DownloadFax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
			    	// Zero is passed in place of the window handle, and here the call is expected
			    	// to answer "DONE"; any other answer is shown as the error text.
			    	Variant strRet = Dispatch.call(faxObject, "StartDownFax",new Object[] {m_strFaxFileID.getText(), Dispatch.call(faxObject, "GetSDKPath").toString()+m_strFaxFileID.getText()+".tif", 0, 0, 0 });
			    
			    	if (!("DONE".equals(strRet.toString())))
			    	{
			                JOptionPane.showMessageDialog(null,strRet.toString());
			    	}
			    	else
			    	{
			    		// Offers to open the file just downloaded.
			    		int i =JOptionPane.showConfirmDialog(null, "Download Finished.Do you want to view the file?", "提示:",JOptionPane.YES_NO_OPTION);
			    		if (i==JOptionPane.YES_OPTION)
			    		{
			    			try {
			    				// Rebuilds the same path as the download call, by calling
			    				// GetSDKPath again.
			    				openFile(Dispatch.call(faxObject, "GetSDKPath").toString()+m_strFaxFileID.getText()+".tif");
			    				
			    			} catch (IOException e1) {
			    				e1.printStackTrace();
			    				JOptionPane.showMessageDialog(null, e1.getMessage());
			    			}
			    			
			    		}
			    		
			    		
			    		
			    	}
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}

			}
		});
		DownloadFax.setText("Download Fax");
		
		m_strFaxFileID = new Text(grpReceiveFax, SWT.BORDER);
		m_strFaxFileID.setBounds(257, 102, 70, 18);
		
		ButtonGetFax = new Button(grpReceiveFax, SWT.NONE);
		ButtonGetFax.setBounds(137, 98, 78, 22);
		ButtonGetFax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				
				// The same query runs after a receive notification in myProc.
				getfax();
			}


		});
		ButtonGetFax.setText("Get Fax");
		
		m_nFaxTaskID = new Text(grpReceiveFax, SWT.BORDER);
		m_nFaxTaskID.setBounds(22, 103, 70, 18);
		// Starts at "0" so that Long.valueOf in getfax has a number on the first query.
		m_nFaxTaskID.setText("0");
		
		Group grpSendFax = new Group(container, SWT.NONE);
		grpSendFax.setText("Send Fax");
		grpSendFax.setBounds(44, 309, 485, 140);
		
		Label lblFile = new Label(grpSendFax, SWT.NONE);
		lblFile.setBounds(23, 26, 54, 12);
		lblFile.setText("File:");
		
		m_strFaxFile = new Text(grpSendFax, SWT.BORDER);
		m_strFaxFile.setBounds(83, 21, 101, 18);
		// The default send file is mp.tif in the SDK folder; this needs faxObject to exist
		// already.
		m_strFaxFile.setText(Dispatch.call(faxObject, "GetSDKPath").toString()+"mp.tif");
		
	    Button ButtonBrowse = new Button(grpSendFax, SWT.NONE);
	    ButtonBrowse.setBounds(200, 18, 45, 22);
	    ButtonBrowse.addSelectionListener(new SelectionAdapter() {
	      @Override
	      public void widgetSelected(SelectionEvent e) {
	        // A parentless Swing dialog; approving it copies the chosen path into the file field,
	        // and cancelling leaves the field unchanged.
	        JFileChooser fileChooser=new JFileChooser();
	        
				int n=fileChooser.showOpenDialog(null);
		        // Cancelling leaves the path unchanged.
		        if(n==JFileChooser.APPROVE_OPTION)
		        {
		        String filename=fileChooser.getSelectedFile().toString(); 
		       m_strFaxFile.setText(filename);
		        }
	      }
	    });
	    ButtonBrowse.setText("...");
		
		
	    m_strSendStatus = new Label(grpSendFax, SWT.NONE);
		m_strSendStatus.setBounds(265, 15, 54, 12);
		m_strSendStatus.setText("status");
		
		m_strSendPage = new Label(grpSendFax, SWT.NONE);
		m_strSendPage.setBounds(386, 14, 54, 12);
		// Placeholder text, replaced by PAGE on the first send notification.
		m_strSendPage.setText("page 1/3");
		
		m_ctrlProgressSend = new ProgressBar(grpSendFax, SWT.NONE);
		m_ctrlProgressSend.setBounds(265, 40, 175, 17);
		
		m_nSendTaskID = new Text(grpSendFax, SWT.BORDER);
		m_nSendTaskID.setBounds(370, 71, 70, 18);
		
		Button btnRetry = new Button(grpSendFax, SWT.NONE);
		btnRetry.setBounds(395, 101, 45, 22);
		btnRetry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
			    if (m_nSendTaskID.getText().length()>0) {
			    	   
			    	    // The task field must hold a decimal integer, because Integer.parseInt
			    	    // throws NumberFormatException out of the listener otherwise; any
			    	    // non-empty answer is shown.
			    	    Variant strRet = Dispatch.call(faxObject, "RetrySendFax",new Object[]{Integer.parseInt(m_nSendTaskID.getText()), 3});
			            if (strRet.toString().length() > 0)
			            {
			                 
			              JOptionPane.showMessageDialog(null,strRet.toString());
			                
			            }	
			        }else{
			              JOptionPane.showMessageDialog(null, "Please enter the Task ID first");
			        	
			            }
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}
				
			}
		});
		btnRetry.setText("retry");
		
		Button btnStop= new Button(grpSendFax, SWT.NONE);
		btnStop.setBounds(329, 101, 45, 22);
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
			    if (m_nSendTaskID.getText().length()>0) {
			    	
			    	    // Same task ID rule as retry; any non-empty answer is shown.
			    	    Variant strRet = Dispatch.call(faxObject, "StopSendFax",new Object[]{Integer.parseInt(m_nSendTaskID.getText())});
			    	    if (strRet.toString().length() > 0)
			            {
			    	    JOptionPane.showMessageDialog(null,strRet.toString());
			            } 
			        }else{
			              JOptionPane.showMessageDialog(null, "Please enter the Task ID first");
			        	
			            }
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}

				
			}
		});
		btnStop.setText("stop");
		
		Button btnStatus = new Button(grpSendFax, SWT.NONE);
		btnStatus.setBounds(265, 101, 45, 22);
		btnStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
			    if (m_nSendTaskID.getText().length()>0) {
		    	    // Same task ID rule; the status string is shown raw, whereas the send
		    	    // notification splits it with GetValue.
		    	    Variant strRet = Dispatch.call(faxObject, "GetSendFaxStatus",new Object[]{Integer.parseInt(m_nSendTaskID.getText())});
		            if (strRet.toString().length() > 0)
		            {
		            JOptionPane.showMessageDialog(null,strRet.toString());
		            } 
		        }else{
		              JOptionPane.showMessageDialog(null, "Please enter the Task ID first");
		        	
		            }
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}

			}
		});
		btnStatus.setText("status");
		
		Label lblTask = new Label(grpSendFax, SWT.NONE);
		lblTask.setBounds(265, 74, 54, 12);
		lblTask.setText("Task:");
		
		Button ButtonSendFax = new Button(grpSendFax, SWT.NONE);
		ButtonSendFax.setBounds(173, 58, 72, 22);
		ButtonSendFax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
					// The last four characters decide the type: "a.TIF" gives ".tif" and "b.tiff"
					// gives "tiff", and both count as TIFF. A name shorter than four characters
					// is taken whole, so an empty path reaches the file path warning below.
					String strExt = m_strFaxFile.getText().substring(Math.max(0, m_strFaxFile.getText().length()-4));
			 // Lowercasing lets ".TIF" and "TIFF" match as well.
			 strExt=strExt.toLowerCase();
			        String strTiff ;
			        // non-TIFF files are converted into the SDK folder first
			        if ((".tif".equals(strExt)) || ("tiff".equals(strExt))) {
			                // TIFF files are sent as they are.
			                strTiff=m_strFaxFile.getText();
			        } else {
			                // Every other type is converted to the fixed name cvrt_output.tif in
			                // the SDK folder, so each conversion overwrites the previous output.
			                strTiff = Dispatch.call(faxObject, "GetSDKPath").toString()+"cvrt_output.tif";
			                
			                Variant strCvtRet = Dispatch.call(faxObject, "ConvertToTiff",new Object[]{m_strFaxFile.getText(), strTiff});		
			                if (!"SUCCESS".equals(strCvtRet.toString())){
			               
			                            JOptionPane.showMessageDialog(null, "ERROR: Convert failed.");
			                            // Nothing is sent; an empty path goes on to the file path warning below.
			                            if (m_strFaxFile.getText().length() > 0) {
			                                    // Stops before StartSendFax, so nothing is sent.
			                                    return;
			                            }
			              
			                
			                }
			               
			        }
			        
			        if (m_strFaxFile.getText().length() > 0)
			        {
			        		        	
			        	 // Sends strTiff rather than the field text, so a converted file goes out
			        	 // as its TIFF. The fourth argument is 0 here, while Group Fax sends an
			        	 // empty file and the stored task ID in that position.
			        	 Variant nTaskID = Dispatch.call(faxObject, "StartSendFax",new Object[]{m_strReceiver.getText(), "",strTiff, 0, 2, 3, 1, 1, "", "", ""});
			            
			        	 // A positive answer is the new task ID, copied into both task fields for
			        	 // retry, stop, status and Group Fax; zero or less is reported as a file
			        	 // path problem. The answer must be numeric for parseInt.
			        	 if (Integer.parseInt(nTaskID.toString()) > 0)
			            {
			                m_nSendTaskID.setText(nTaskID.toString());
			                m_nGroupTaskID.setText(nTaskID.toString());
			                JOptionPane.showMessageDialog(null, "Task ID="+nTaskID.toString());
			                
			            }else{
			                JOptionPane.showMessageDialog(null, "WARNNING: Please check file path.");
			                
			            }
			        }else{
			            JOptionPane.showMessageDialog(null, "WARNNING: Please check file path.");
			            
			        }
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}

			}
		});
		ButtonSendFax.setText("Send Fax");
		
		Button GroupFax = new Button(grpSendFax, SWT.NONE);
		GroupFax.setBounds(173, 98, 72, 22);
		GroupFax.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
				
				if ("CONNECTED".equals(Ret.toString()))
				{
				if (m_nGroupTaskID.getText().length()>0)
			        {
				 // The receiver is read from the field again, and the stored task ID goes in the
				 // fourth argument with the file left empty.
				 Variant nTaskID = Dispatch.call(faxObject, "StartSendFax",new Object[]{m_strReceiver.getText(),"","",  Integer.parseInt(m_nGroupTaskID.getText()), 2, 3, 1, 1, "", "", ""});
			         
			                // A non-positive answer shows nothing, and an empty group ID also does
			                // nothing.
			                if (Integer.parseInt(nTaskID.toString()) > 0)
			                {
			                    String strMsg="Group Task ID = "+nTaskID.toString();
			                    JOptionPane.showMessageDialog(null, strMsg);
			                }
			        }
				}
				else
				{
					JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
				}
			}
		});
		GroupFax.setText("Group Fax");
		
		m_nGroupTaskID = new Text(grpSendFax, SWT.BORDER );
		m_nGroupTaskID.setBounds(94, 99, 70, 18);
		// Not editable, so only Send Fax sets it.
		m_nGroupTaskID.setEditable(false);
		

		m_strReceiver = new Text(grpSendFax, SWT.BORDER);
		m_strReceiver.setBounds(94, 60, 70, 18);
		m_strReceiver.setText("Jane<811>");
		
		Label lblFaxTo = new Label(grpSendFax, SWT.NONE);
		lblFaxTo.setBounds(23, 64, 54, 12);
		lblFaxTo.setText("Fax To:");
		
		Label lblGroupId = new Label(grpSendFax, SWT.NONE);
		lblGroupId.setBounds(23, 102, 54, 12);
		lblGroupId.setText("Group ID:");
		System.out.println("Cur java GUI window handler is ["+parent.handle+ parent.getShell().getText()+"]");
		
		// Saved before any subclassing, so this is the window's own procedure; unregistering and
		// the default branch of myProc both depend on it.
		thisPreHandler = OS.GetWindowLong(parent.handle, OS.GWL_WNDPROC);
		// The callback targets the method named "myProc" on this object with 4 int arguments,
		// matching its signature; getAddress gives the pointer the register box installs.
		myCallback = new Callback (this, "myProc", 4);
		myProc = myCallback.getAddress();
		return container;
	}
	
	/**
	 * Sends the picker date and time and the task field to GetNewFax, then moves those fields, and
	 * the file ID, to the newest fax found. It is called by the Get Fax button and by the receive
	 * notification.
	 */
	void   getfax()
	{ 
		Variant Ret = Dispatch.call(faxObject, "GetLoginInfo", new Object[] {"STATUS"});
 		
 		if ("CONNECTED".equals(Ret.toString()))
 		{
			
	        // Adds one to the month because the picker counts from 0, so March (2) is sent as 3.
	        // All values are boxed as Long, and Long.valueOf throws NumberFormatException if the
	        // task text is not a number.
	        Variant strRet = Dispatch.call(faxObject, "GetNewFax",new Object[]{new Long(m_dtFaxDate.getYear()), new Long(m_dtFaxDate.getMonth() + 1), new Long(m_dtFaxDate.getDay()), new Long(m_dtFaxTime.getHours()), new Long(m_dtFaxTime.getMinutes()), new Long(m_dtFaxTime.getSeconds()), Long.valueOf(m_nFaxTaskID.getText())});
	        System.out.println (".....ButtonGetFax.addSelectionListener...........");
	          // An empty answer or "NO NEW FAX" ends the method without a dialog.
	          if (strRet.toString().length() > 0 && !"NO NEW FAX".equals(strRet.toString()))
	          {
	              // GetValue pulls a named field out of the answer string; COUNT must be numeric
	              // for parseInt.
	              Variant nNewFaxCnt = Dispatch.call(faxObject, "GetValue",new Object[]{strRet, "COUNT"});
	              if (Integer.parseInt(nNewFaxCnt.toString()) > 0)
	              {
		                
	              	Variant strFaxTime = Dispatch.call(faxObject, "GetValue",new Object[]{strRet, "TIME"});
	                    // move the date/time pickers to the time of the newest fax
	                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                    // Parsing starts at the first character of TIME, which is read with the
	                    // pattern yyyy-MM-dd HH:mm:ss.
	                    ParsePosition pos = new ParsePosition(0);
	                    Date timeDate = dateFormat.parse(strFaxTime.toString(), pos);
	                    Calendar c = Calendar.getInstance();
	                    c.setTime(timeDate);
	                    // Calendar.MONTH is zero-based, like DateTime.setDate, so no adjustment is
	                    // needed here, unlike the +1 on the way out.
	                    m_dtFaxDate.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	                    m_dtFaxTime.setHours(c.get(Calendar.HOUR_OF_DAY));
	                    m_dtFaxTime.setMinutes(c.get(Calendar.MINUTE));
	                    
	                    m_dtFaxTime.setSeconds(c.get(Calendar.SECOND));
	                    
	                    // TASK and FILE set up the next query and the download buttons.
	                    m_nFaxTaskID.setText(Dispatch.call(faxObject, "GetValue",new Object[]{strRet, "TASK"}).toString());
	                    
	                    m_strFaxFileID.setText(Dispatch.call(faxObject, "GetValue",new Object[]{strRet, "FILE"}).toString());
	                    JOptionPane.showMessageDialog(null,strRet.toString());
	                    
	              }
	             
	             }
 		}
 		else
 		{
 			JOptionPane.showMessageDialog(null,"WARNNING: Please login first.");
 		}
	}
	
	// window procedure installed on the shell while messages are registered
	int myProc (int hwnd, int msg, int wParam, int lParam)
	{
		// Called for every message to the subclassed window. Each fax case compares GetServerID
		// with lParam written as uppercase hex (lParam 255 becomes "FF") and ignores messages from
		// any other server. Handled messages return 0 without reaching the saved procedure.
		Variant Ret;
		int mret =0;	
		switch (msg)
		{
			case WM_CLN_DOWN_FILE_BEGIN:
	    	   Ret = Dispatch.call(faxObject, "GetServerID");
	    	    if (Ret.toString().equals(Integer.toHexString(lParam).toUpperCase())){
	    	    	// A new download resets the bar to empty.
	    	    	m_ctrlProgressDown.setSelection(0);
	    	    } 
	    	
	    	
	    	break;
				
			case WM_CLN_DOWN_FILE_PERCENT:
				Ret = Dispatch.call(faxObject, "GetServerID");
				

		    	if (Ret.toString().equals(Integer.toHexString(lParam).toUpperCase())){
		    	// wParam is the percentage; ProgressBar defaults to a range of 0 to 100, so 40
		    	// fills 40 percent of the bar.
		    	int nPercent = wParam;
		    	System.out.println("nPercent:"+nPercent);
		    	m_strDownloadPercent.setText("Percent:"+Integer.toString(nPercent)+"%");
		    	m_ctrlProgressDown.setSelection(nPercent);
		    	
		    	
		    } 
				
				break;
			case WM_CLN_DOWN_FILE_END:
	    	Ret = Dispatch.call(faxObject, "GetServerID");
			
		    if (Ret.toString().equals(Integer.toHexString(lParam).toUpperCase())){
		    	 
		    	// Opens the file for the ID now in the file field, so that field must still hold
		    	// the ID of the download that ended.
		    	int i =JOptionPane.showConfirmDialog(null, "Download Finished.\r\nDo you want to view the file?", "Confirm",JOptionPane.YES_NO_OPTION);
		    		if (i==JOptionPane.YES_OPTION)
		    		{
		    			try {
		    				openFile(Dispatch.call(faxObject, "GetSDKPath").toString()+m_strFaxFileID.getText()+".tif");
		    			} catch (IOException e1) {
		    				e1.printStackTrace();
		    				JOptionPane.showMessageDialog(null, e1.getMessage());
		    			}
		    			
		    		}
		    		
		                // Clears the bar and label for the next download.
		                m_ctrlProgressDown.setSelection(0);
		                m_strDownloadPercent.setText("Percent:");
		    		
		    		
		    	}
			break;
			
			case WM_CLN_NOTIFY_RECV_FAX:
			Ret = Dispatch.call(faxObject, "GetServerID");
	    	if (Ret.toString().equals(Integer.toHexString(lParam).toUpperCase())){
	    		
	    		System.out.println("FAX is received. ID:"+wParam+ " SVR:"+Integer.toHexString(lParam).toUpperCase());
	    		String strMsg = "New Fax ID:"+wParam + " SVR:"+Integer.toHexString(lParam).toUpperCase();
	    		m_lbMessage.add(strMsg);
	    		// Selecting the last item keeps the newest notification visible.
	    		m_lbMessage.setSelection(m_lbMessage.getItemCount()-1);
	            // The follow-up query starts one hour earlier, on the day before when the hour is 0,
	            // and from the task before the announced one. For example, wParam 42 sets the task
	            // field to 41 before getfax runs.
	            Calendar c = Calendar.getInstance();
	            c.set(m_dtFaxDate.getYear(), m_dtFaxDate.getMonth(), m_dtFaxDate.getDay(), m_dtFaxTime.getHours()-1, m_dtFaxTime.getMinutes());
	            m_dtFaxDate.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	            m_dtFaxTime.setHours(c.get(Calendar.HOUR_OF_DAY));
	            m_nFaxTaskID.setText(String.valueOf(wParam-1));
	            // getfax queries with the adjusted values and, if it finds faxes, moves the fields
	            // to the newest one.
	            getfax();
	    	}
			
			break;	
			
			case WM_CLN_NOTIFY_SEND_FAX:
			Ret = Dispatch.call(faxObject, "GetServerID");
	    	if (Ret.toString().equals(Integer.toHexString(lParam).toUpperCase())){
	    		
	    		String strMsg = "Send Fax ID:"+wParam +" SVR:"+ Integer.toHexString(lParam).toUpperCase();
	    		
	    		m_lbMessage.add(strMsg);
	    		
	    		m_lbMessage.setSelection(m_lbMessage.getItemCount()-1);
	    		
	    		// Asks for the status of the task whose ID came in wParam.
	    		Variant strRet = Dispatch.call(faxObject, "GetSendFaxStatus",new Object[] {wParam});

	    		// STATUS, PAGE and PERCENT are split out of the status string, each through its
	    		// own GetValue call.
	    		Variant nstatus = Dispatch.call(faxObject, "GetValue",new Object[] {strRet.toString(), "STATUS"});
	    		Variant npage = Dispatch.call(faxObject, "GetValue",new Object[] {strRet.toString(), "PAGE"});
	    		Variant npercent = Dispatch.call(faxObject, "GetValue",new Object[] {strRet.toString(), "PERCENT"});

	    		m_strSendStatus.setText(nstatus.toString());
	    		m_strSendPage.setText(npage.toString());
	    		// PERCENT must be numeric for parseInt and is shown on the 0 to 100 bar.
	    		m_ctrlProgressSend.setSelection(Integer.parseInt(npercent.toString()));
	    		

	    		
	    		
	    	}
			
			
			
			break;
			
			default:
				// Messages this procedure does not handle go to the shell's saved procedure.
				mret = OS.CallWindowProc (thisPreHandler, hwnd, msg, wParam, lParam);
			break;	
		}

			
		// Returns 0 for handled messages, or the saved procedure's result otherwise.
		return mret;
	}

	
	// opens the file with the program associated with its type
	private static void openFile(String path) throws IOException {
		// Program.launch returns false when no program could be started for the path; the
		// IOException lets callers show that in a dialog.
		if (!Program.launch(path)) {
			throw new IOException("Cannot open " + path);
		}
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Create the actions
	}

	/**
	 * Create the menu manager.
	 * @return the menu manager
	 */
	@Override
	protected MenuManager createMenuManager() {
		// Empty menu bar, requested through addMenuBar in the constructor.
		MenuManager menuManager = new MenuManager("menu");
		return menuManager;
	}

	/**
	 * Create the toolbar manager.
	 * @return the toolbar manager
	 */
	@Override
	protected ToolBarManager createToolBarManager(int style) {
		// Receives the FLAT | WRAP style from the constructor and holds no items, since
		// createActions adds none.
		ToolBarManager toolBarManager = new ToolBarManager(style);
		return toolBarManager;
	}

	/**
	 * Create the status line manager.
	 * @return the status line manager
	 */
	@Override
	protected StatusLineManager createStatusLineManager() {
		// Nothing in this class writes to the status line.
		StatusLineManager statusLineManager = new StatusLineManager();
		return statusLineManager;
	}

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			CFXJAVADEMO window = new CFXJAVADEMO();
			// A blocking open returns only after the window closes, and the display is disposed
			// after that.
			window.setBlockOnOpen(true);
			window.open();
			Display.getCurrent().dispose();
		} catch (Exception e) {
			// Any exception from building or running the window is printed, and main then returns.
			e.printStackTrace();
		}
	}



	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("CFX SDK JAVA DEMO");
	}

	/**
	 * Return the initial size of the window.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed size that holds the absolutely placed groups, whose bounds reach x 529 (44 + 485)
		// and y 449 (309 + 140).
		return new Point(561, 568);
	}
	

}

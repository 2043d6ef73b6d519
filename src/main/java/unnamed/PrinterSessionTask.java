/*
 * Task that hands each request to a PosServiceHandler on a new thread through
 * PrinterSessionTaskRunner, registering with the function list from Crypto.getFunctions().
 * duplicate, release and connect delegate to the handler.
 */
package unnamed;

class PrinterSessionTask extends BaseTask implements Task
{
  PosServiceHandler server = null;
  AppLogger logger = null;
  PrinterSessionTask(String sessionName, PosServiceHandler server, AppLogger logger)
  {
    this.server = server;
    this.logger = logger;
    init(sessionName, Crypto.getFunctions());
  }   
  @Override
  public void execute(TaskResponder responder)
      throws TaskException
  {
    try
    {
      // A recoverable failure to attach the responder is ignored and the request still runs. Any
      // other failure is rethrown before a thread starts.
      attach(responder);
    }
    catch(TaskException e)
    {
      if(!e.isRecoverable())
        throw e;      
    }      
    new Thread(new PrinterSessionTaskRunner(this,responder)).start();
  }   
  
  @Override
  protected void cleanup() 
  {
  }   
    
  @Override
  public Task duplicate()
  {
    return new PrinterSessionTask(super.getTaskName(), server.copy(), logger);
  }
   
  @Override
  public void setName(String serverName)
  {
    super.setName(serverName);
  }  
   
  @Override
  public void release()
  {
    server.release();
  }  
   
  @Override
  public void connect()
  {
    server.connect();
  }  
}

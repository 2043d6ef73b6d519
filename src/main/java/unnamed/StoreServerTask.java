/*
 * Task that hands each request to a PosServiceHandler on a new thread through
 * StoreServerTaskRunner, registering with FunctionType.getFunctions(). duplicate, release,
 * connect, open and close delegate to the handler.
 */
package unnamed;

class StoreServerTask extends BaseTask implements Task
{
  PosServiceHandler server = null;
  AppLogger logger = null;
  StoreServerTask(String sessionName, PosServiceHandler server, AppLogger logger)
  {
    this.server = server;
    this.logger = logger;
    init(sessionName, FunctionType.getFunctions());
  }   
  @Override
  public void execute(TaskResponder responder)
      throws TaskException
  {
    try
    {
      // A recoverable attach failure is ignored and the request still runs. Otherwise the
      // exception is rethrown and no thread starts.
      attach(responder);
    }
    catch(TaskException e)
    {
      if(!e.isRecoverable())
        throw e;      
    }      
    new Thread(new StoreServerTaskRunner(this, responder)).start();
  }   
  
  @Override
  protected void cleanup() 
  {
  }   
    
  @Override
  public Task duplicate()
  {
    // The duplicate gets a copied handler but shares the logger.
    return new StoreServerTask(super.getTaskName(), server.copy(), logger);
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
   
  @Override
  public void open()
  {
    server.open();
  } 
   
  @Override
  public void close()
  {
    server.close();
  } 
}

/*
 * Runs a timed card-pairing memory game as a MIDlet, built around one timer that fires every 80
 * ms. On each tick the timer looks at the static state number and either repaints the intro/menu
 * canvas or the game canvas, or advances a counter on one of the two online-score forms. Every
 * screen class keeps a reference to the MIDlet and reads and writes its public fields directly, so
 * all game state is shared through that one object. startApp must run first: it loads the saved
 * top-score string and the images, then deals the first board with levelch before it starts the
 * timer. Scores are saved locally through SaveGame, and the forms can send a score to, or fetch a
 * list from, the HTTP server named by the Score-Server application property.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all mutable game state as fields; the nested canvases, forms and timer task each take this
 * instance in their constructors and manipulate it in place.
 */
public class CareBearsinPairs_M2 extends MIDlet
{
    Display display; 
    Intro intro;
    Game gameCanvas;
    SubmitPoints subPts;
    ShowScore shwScr;
    /**
     * Replaced by a new instance when the app resumes, because a TimerTask that has already been
     * scheduled cannot be scheduled again on a new Timer.
     */
    FieldMover mover = new FieldMover(this);
    Timer timer = new Timer();
    /**
     * When true, Game.paint draws only the PAUSED banner, so the cursor, pair checks and the
     * countdown all stop; Game.keyPressed then ignores everything except code 22, which toggles
     * this flag.
     */
    public boolean checkPause;
    /**
     * Set by the submit prompt: true after the star key or FIRE, false after the pound key;
     * Entername reads it to decide between opening SubmitPoints and returning to the menu.
     */
    public boolean yes;
    /**
     * Checked before every playsnd call inside Game and flipped by menu entry 3; the intro music
     * started from Intro is played whatever this value is.
     */
    public boolean sound=true;
    /**
     * count is a per-frame counter that Intro uses for the loading bar and for blinking; game and
     * gameend together decide whether the first menu entry reads Continue2play or Play Again.
     */
    public static byte count, gamePaint,game, gameend,add;
    /**
     * state selects the screen: 0 loading, 1 title, 2 main menu, 3/4/6/7/8 text pages, 10 game
     * over, 11 submit form, 12 hall-of-fame form, 13 submit prompt, 15 in-game menu, 20 playing.
     * dn and dn1 are menu cursors, and gscr is the text scroll offset in steps of 17 pixels.
     */
    public static int state, screenWidth, screenHeight, score, dn, dn1,menuanim,icount,gscr;
    /**
     * The order matters: KeyFire treats index 0 as play, 3 as the sound toggle and the last index
     * as exit, and sends every other index to state dn+2, so Game2play→3, How2play→4, Top Score→6,
     * Hall of Fame→7, About→8.
     */
    public String[] menu =
    {
        "Start2play","Game2play","How2play","Sound(on)","Top Score","Hall of Fame","About","Exit"
    };
    /**
     * Options of the in-game menu (state 15); KeyFire acts on dn1 values 0 to 3 in this order.
     */
    public String[] menu1 =
    {
        "Continue2play","New Game","Main Menu","Exit"
    };   
    /**
     * Drawn 17 pixels apart inside a 122-pixel clip, so UP/DOWN scroll it with gscr between 0 and
     * -68.
     */
    public String[] game2play =
    {
        "Care for a game of cards with","a twist? The bears from","Care - a - lot are back, but","are a little mixed up! Flip ","open the cards two at a time","and pair the bears up!","Remember who’s behind which","card and do it as quick as","you can to show how much ","you care - being split up","upsets the bears!"
    };
    public String[] how2play =
    {
        "  Press 4 or LEFT","       to move left","  Press 6 or RIGHT","       to move right","  Press 2 or UP ","       to move up","  Press 8 or DOWN","       to move down","  Press 5 or FIRE","       to flip open a card."
    };
    
    public String[] about =
    {
        "Copyright © Sample Games Ltd"
    };
    /**
     * One player is shared by every sound; playsnd closes it before it creates the next one, so
     * only one clip plays at a time.
     */
    private static Player player;
    /**
     * Parallel to sndty and indexed by playsnd: 0 is played at the intro, 1 when time runs out, 2
     * on a matched pair, 3 on a mismatch and 4 when a card opens.
     */
    String[] sndnm={"/intro.mid","/over.mid","/right.mid","/wrong.mid","/open.mid"};
      String[] sndty={"audio/midi","audio/midi","audio/midi","audio/midi","audio/midi"};
      /**
       * store holds the top-score list in the separator format that restartGame parses and
       * Entername writes.
       */
      String store, temp1, enteredName;
      /**
       * names and scr are parallel; entries 0-4 are the displayed top five, and entry 5 is the
       * working slot where a new score is placed before Sorting ranks it.
       */
      String[] names = {"A","B","C", "D","E","F"};
      int[] scr = {0,0,0,0,0,0};
      public int temp, xch;
      /**
       * Replaced with a fresh Entername each time a name is requested; each constructor also
       * replaces the shared name field.
       */
      public Entername enterName =new Entername(this);
      public TextField name;
    public int [] cardX, cardY;
    /**
     * Arrays are per-cell (length 24): flip is 1 while a card is face up, idisp is the card index
     * dealt to the cell, locked is 1 once it is matched, flipanim is 1 while its opening animation
     * runs, and displayed marks indices already dealt. sqno is the cursor cell (row*columns+col),
     * prev/current are the last two cells opened, click counts cards opened in this turn, and time
     * is the countdown.
     */
    public int spare1, spare2, spare3, spare4, ih, iw, lscreenx, lscreeny,digit1,digit2,scrdist,staranim,starx,stary,sindex,ganim,ianim,sqx, sqy, scrcount, loopIndex, colIndex, animk, randIndex,no,sqno,prev,current, click, anim, sum, level,lcount,canim1,canim2,flipanim[],flip[],idisp[],displayed[],locked[],blocks[], close[],time,tcount;
    /**
     * xinit/yinit/xstop/ystop bound the visible board area; xstart/ystart and xend/yend are the
     * pixel positions of the first and last card, so they move when the board scrolls.
     */
    public int rows, columns, rcount,xstart,ystart,xend,yend,yinit,xinit,xstop,ystop;
    /**
     * The direction and fire flags are set by Game.keyPressed and cleared by Game.paint once they
     * have been used; scrl/scrr/scru/scrd mark a scroll still in progress, and wait blocks input
     * while an open pair is being resolved.
     */
    public boolean left, right, up, down, scrl, scrr, scru, scrd, fire,go,wait,levelchanged,won,flipped,got,proceed,toggle;  
    public Image[] im,cardBack;
    public Image arrowl, arrowr, arrowu, arrowd, imintro,over, cloud,clouda,rain,raina,bub,buba;
    public Image[] face,facea,heart,hearta,star,ima;
    public Image loading;
    public Image[] sn;
    public Image immenu,bg;
    Random random;

    // Saved top-score list: name@score/name*score~name^score(name)score!name#score%name&score
    void restartGame(String data) 
  {
        // Each name is the text between two separators and each score goes through parseInt, so
        // the separators must appear in this order and must not occur inside names. For example
        // "A@50/B*40~C^30(D)20!E#10%F&0" gives A=50 … F=0. If data is null or a separator is
        // missing, the catch prints a message; entries already parsed keep their new values and
        // the rest keep their defaults.
        try 
        {
            names[0]=data.substring(0,data.indexOf('@'));
            scr[0]=Integer.parseInt(data.substring(data.indexOf('@')+1,data.indexOf('/'))); 
            names[1]=data.substring(data.indexOf('/')+1,data.indexOf('*'));
            scr[1]=Integer.parseInt(data.substring(data.indexOf('*')+1,data.indexOf('~')));
            names[2]=data.substring(data.indexOf('~')+1,data.indexOf('^'));
            scr[2]=Integer.parseInt(data.substring(data.indexOf('^')+1,data.indexOf('(')));   
            names[3]=data.substring(data.indexOf('(')+1,data.indexOf(')'));
            scr[3]=Integer.parseInt(data.substring(data.indexOf(')')+1,data.indexOf('!')));
             names[4]=data.substring(data.indexOf('!')+1,data.indexOf('#'));
            scr[4]=Integer.parseInt(data.substring(data.indexOf('#')+1,data.indexOf('%')));
            names[5]=data.substring(data.indexOf('%')+1,data.indexOf('&'));
            // The last score runs to the end of the string, because no separator follows it.
            scr[5]=Integer.parseInt(data.substring(data.indexOf('&')+1,data.length()));   
        } 
        catch (Exception e) 
        {
            System.out.println("Here is an exception in reading Game settings" +  e);
        }
  }
    
    /**
     * Both canvases are built here; the Intro constructor also fixes screenWidth and screenHeight,
     * which startApp needs later.
     */
    public CareBearsinPairs_M2()
    {
        System.out.println(sound);
        intro = new Intro(this);
        intro.setFullScreenMode(true);
        gameCanvas=new Game(this);
        gameCanvas.setFullScreenMode(true); 
          
      display=Display.getDisplay(this);
    }
    /**
     * State 10 is the game-over screen on the Intro canvas; its paint sets gameend so that the
     * main menu then offers Play Again.
     */
    public void End()
    {
        state=10;
        display.setCurrent(intro);
    }
    /**
     * Draws one card for a 1-based cell number. A face-down card shows its back plus a cloud. A
     * face-up card with flipanim set plays a five-frame opening driven by animk: back+cloud (and a
     * star burst starts), two narrowing backs, the alternate face, then the full face, after which
     * flipanim and animk are cleared. Because animk is one shared counter, each paint advances it
     * once per animating cell.
     */
    public void dRect(int px, int py, int cell, Graphics g)
    {
       
               // no indexes im/ima; levelch fills both so that indices n and n+half show the same
               // face.
               no=idisp[cell-1]; 
               if(flip[cell-1]==1)
               {
                   if(flipanim[cell-1]==1)
                   {
                     if(animk<1)
                     {
                         // staranim=7 starts the star burst at the card centre; Game.paint calls
                         // drawstars while it stays positive.
                         staranim=7;starx=px+iw/2;stary=py+ih/2;
                     g.drawImage(cardBack[1],px,py,Graphics.TOP|Graphics.LEFT);
                     g.drawImage(cloud,px+iw/2,py+ih/2,Graphics.VCENTER|Graphics.HCENTER);
                     animk++;
                     }
                     else
                     {
                         if(animk<2)
                         {
                           g.drawImage(cardBack[2],px+iw/2,py,Graphics.TOP|Graphics.HCENTER);
                           g.drawImage(clouda,px+iw/2,py+ih/2,Graphics.VCENTER|Graphics.HCENTER);
                           animk++;    
                         }
                         else
                         {
                           if(animk<3)
                           {
                            g.drawImage(cardBack[3],px+iw/2,py,Graphics.TOP|Graphics.HCENTER);
                            animk++; 
                           }
                           else
                           {
                               if(animk<4)
                               {
                                   g.drawImage(cardBack[4],px+iw/2,py,Graphics.TOP|Graphics.HCENTER);
                                   g.drawImage(ima[no],px+iw/2, py+ih-4,Graphics.BOTTOM|Graphics.HCENTER);
                                   animk++; 
                               }
                               else
                               {
                                   g.drawImage(cardBack[1],px,py,Graphics.TOP|Graphics.LEFT);
                                   g.drawImage(im[no],px+iw/2, py+ih-4,Graphics.BOTTOM|Graphics.HCENTER);
                                   flipanim[cell-1]=0;animk=0;
                               }
                           }
                        }
                       }
                   }
                     else
                    {
                       if(locked[cell-1]==0) 
                       {
                        g.drawImage(cardBack[1],px,py,Graphics.TOP|Graphics.LEFT);
                        g.drawImage(im[no],px+iw/2, py+ih-4,Graphics.BOTTOM|Graphics.HCENTER);
                       }
                       else
                       {
                           // A matched (locked) card is filled with the board colour, so matched
                           // pairs disappear from the board.
                           g.setColor(0, 119, 199); g.fillRect(px, py, iw, ih);
                       }
                    }
                   
               }
               else
               {
                     // Face-down cards are the only ones drawn without reading flipanim or locked.
                     g.drawImage(cardBack[1],px,py,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(cloud,px+iw/2,py+ih/2,Graphics.VCENTER|Graphics.HCENTER);
                }
    }
   public void drawstars(Graphics g)  
   {
        
       // sindex = |staranim-7|, so staranim 7,6,…,1 gives star frames 1,2,…,7; drawstars is only
       // called while staranim>0, so star[0] is never drawn.
       sindex=staranim-7; if(sindex<0){sindex=-sindex;}
       g.drawImage(star[sindex+1],starx,stary,Graphics.VCENTER|Graphics.HCENTER);
       staranim--;
        
    }
   public void intsnd(int index)
    {
    }
      /**
       * Closes the current player, then builds a new one from the resource and type at the same
       * index and prefetches, realizes and starts it. Any exception is printed and play continues
       * without that sound.
       */
      public void playsnd(int index)
      { 
        try
        {
          
          player.close();
          try
          {
              player = Manager.createPlayer( getClass().getResourceAsStream( sndnm[index]), sndty[index]  );
          }
          catch(MediaException ex1)
          {
              ex1.printStackTrace(); 
          }
            player.prefetch();
            player.realize(); 
            player.start(); 
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }   
       }
      /**
       * Bubble sort, highest score first; each swap moves the name together with its score.
       * Because the comparison is strict, equal scores keep their order, so a new entry in slot 5
       * stays below older equal scores. Example {50,40,30,20,10,45}: 45 moves up one place per
       * pass and reaches index 1 after four passes, and the fifth pass makes no swaps and returns.
       */
      public void Sorting()
      {
	for (int i = 0; i < scr.length; i++)
	{
            xch = 0;
            for ( int j = 0; j < scr.length-i-1; j++ )
            {
                if (scr[j] < scr[j+1])
		{
                    temp = scr[j];
                    temp1 = names[j];
                    scr[j] = scr[j+1];
                    names[j] = names[j+1];
                    scr[j+1] = temp;
                    names[j+1] = temp1;
                    xch ++;
		}
            }
            // Stops early once a whole pass makes no swap, because the list is then sorted.
            if(xch==0)
            return;
	}
      }
      /**
       * Resets to the first level (3×4 cards, score 0), deals a new board and enters play state
       * 20.
       */
      public void PlayAgain()
    {
         level = 1; score = 0; rows = 3; columns = 4; lcount = 0;
         levelch(); state = 20;
    }
    public void levelch()
    {
        // Resets the cursor and scroll origin to the top-left of the board area; lscreeny starts
        // one screen height above the top so that the next level-change screen slides down from
        // there.
        xstart=xinit; ystart=yinit; xend=(columns-1)*iw+xinit; yend=(rows-1)*ih+yinit;scrdist=ih/5;
                                sqx=xstart; sqy=ystart; current = 0; prev = 0; flipped=false; won=false; levelchanged = false; wait = false; scrd = false; scru = false; 
                                scrr = false; scrl = false; scrcount = 0;toggle=false;got=false;go=false; down = false; up = false; right = false; left = false; fire=false;spare3=0;sqno=0;
                                // time=100 is the countdown, which Game.paint lowers by one every
                                // 12 frames.
                                click = 0; ganim=0; staranim=0; menuanim=0; animk = 0; canim2 = 0; canim1 = 0; anim = 0; sum = 0; time=100;tcount=0; lscreenx=0;lscreeny=-screenHeight;
    // Clears every per-cell array for the new board size, so nothing from the previous level
    // carries over.
    for(loopIndex=0;loopIndex<rows*columns;loopIndex++) {flip[loopIndex]=0; idisp[loopIndex]=0; locked[loopIndex]=0; flipanim[loopIndex]=0; displayed[loopIndex]=0; close[loopIndex]=0;}
    // Each face is used twice: at index n and n + half
    for(loopIndex=0;loopIndex<rows*columns/2;loopIndex++) {im[loopIndex]=face[loopIndex+1]; im[loopIndex+rows*columns/2]=face[loopIndex+1];
                                               // With 12 cells, half is 6, so im[0..5] and
                                               // im[6..11] both take face[1..6]. Rows grow from 3
                                               // up to 5, so the largest board has 20 cells and
                                               // uses face[1..10].
                                               ima[loopIndex]=facea[loopIndex+1]; ima[loopIndex+rows*columns/2]=facea[loopIndex+1]; }
        
        // Seeded by time, so each board gets a different layout.
        random = new Random();
        
        // Shuffle: every cell gets a distinct card index
        for(loopIndex=0;loopIndex<rows*columns;loopIndex++)
        {go=true;  
          // Rejection sampling: draw a random cell index and take it only if it has not been
          // dealt, so idisp ends up as a permutation of 0..n-1. Later cells need more retries as
          // fewer indices remain free.
          while(go)
          {
          // The remainder of a negative nextInt is negative, so it is negated; for example -7 % 12
          // = -7 becomes 7.
          randIndex=random.nextInt()%(rows*columns); if(randIndex<0) randIndex=-randIndex;
          if(displayed[randIndex]<1)
          {idisp[loopIndex]=randIndex;  displayed[randIndex]++; go=false;}
          }
        System.out.println(randIndex+"");
        }
        System.out.println("started");
        
       // A freshly dealt board never starts paused.
       checkPause = false;
        randIndex = 0;
    }
    
    /**
     * face is null only on the first call; once images are loaded, a later call is a resume after
     * pauseApp.
     */
    public void startApp() 
    {
        // A resume after pauseApp keeps the game as it was and only starts the timer again.
        if(face != null)
        {
            // pauseApp cancelled the old Timer, which cannot be reused, so a new Timer and task
            // are needed.
            timer = new Timer(); mover = new FieldMover(this);
            timer.schedule( mover, 0, 80);
            return;
        }
        // The saved top-score string is parsed into names/scr before anything else reads them.
        store=SaveGame.getGameData();
        
        restartGame(store);
        // The board area is 176×150 (y 43 to 193). It holds 4 columns of 44 = 176 pixels exactly
        // and 3 rows of 50 = 150 pixels, so from 4 rows on (200 pixels) the board must scroll
        // vertically. screenWidth was already set by the Intro constructor.
        yinit=43;xinit=0;xstop=screenWidth;ystop=193;
        iw=44;ih=50;
                            rows = 3; columns = 4;  level = 1; ianim = 0; icount = 0;  score = 0;  lcount = 0;
                                
                                // Sized for the largest board the code can reach, 5×4 = 20 cells,
                                // with room to spare.
                                cardX = new int[24]; cardY = new int[24]; flip = new int[24]; locked = new int[24];
                                idisp = new int[24]; flipanim = new int[24]; im = new Image[24];ima = new Image[24];
                                displayed = new int[24]; close = new int[24];
                             cardBack=new Image[5]; face=new Image[13]; facea=new Image[13]; heart=new Image[4]; hearta=new Image[4]; star=new Image[8]; sn=new Image[6];
                        
                             // Image indices start at 1, leaving slot 0 empty; a missing file is
                             // caught for each image, so the other images still load.
                             for(loopIndex=1; loopIndex<5; loopIndex++) { try{cardBack[loopIndex]=Image.createImage("/c"+loopIndex+".png");}catch(Exception e){System.out.println("Hi");} }
                             for(loopIndex=1; loopIndex<11; loopIndex++) { try{face[loopIndex]=Image.createImage("/face"+loopIndex+".png"); facea[loopIndex]=Image.createImage("/face"+loopIndex+"a.png");}catch(Exception e){} }
                             for(loopIndex=1; loopIndex<4; loopIndex++) { try{heart[loopIndex]=Image.createImage("/heart"+loopIndex+".png"); hearta[loopIndex]=Image.createImage("/heart"+loopIndex+"a.png");}catch(Exception e){} }
                             for(loopIndex=1; loopIndex<8; loopIndex++) { try{star[loopIndex]=Image.createImage("/s"+loopIndex+".png");}catch(Exception e){System.out.println("Hi");} }
                             for(loopIndex=1; loopIndex<6; loopIndex++) { try{sn[loopIndex]=Image.createImage("/sn"+loopIndex+".png");}catch(Exception e){System.out.println("Hi");} }
        
      try
        {
           over = Image.createImage("/gameover.png");
           
           arrowl = Image.createImage("/arrowl.png");  arrowr = Image.createImage("/arrowr.png");
           arrowu = Image.createImage("/arrowu.png");  arrowd = Image.createImage("/arrowd.png");
           imintro = Image.createImage("/intro.png");
           cloud = Image.createImage("/cloud.png"); clouda = Image.createImage("/clouda.png");
           // face[11] and face[12] are loaded separately; the intro animation draws face[12].
           face[11] = Image.createImage("/rainbow1.png"); facea[11] = Image.createImage("/rainbow1a.png");
           face[12] = Image.createImage("/bubstar1.png"); facea[12] = Image.createImage("/bubstar1a.png"); 
           loading = Image.createImage("/loading.png");
           immenu = Image.createImage("/menu.png");
           bg = Image.createImage("/bg.png");
           }
        catch(Exception e)
        {
            System.out.println("Error");
        }
     // The board must be dealt before the timer starts, because the first Game repaint reads these
     // arrays. The task runs immediately and then every 80 ms.
     levelch(); 
     timer.schedule( mover, 0, 80);

         // state is still 0 here, so the Intro canvas opens on the loading bar.
         display.setCurrent(intro);
    }

    public void pauseApp() 
    {
        // Stops all repaints; startApp's resume branch creates a new timer and task.
        timer.cancel();
    }
    public void destroyApp(boolean unconditional) 
    {
        timer.cancel();
    }

    /**
     * Runs on the Timer thread every 80 ms and sends each tick to the screen that matches the
     * static state. Canvases repaint, while the forms only advance their counters; the ShowScore
     * download itself runs inside this call.
     */
    static class FieldMover extends TimerTask 
    {
        private final CareBearsinPairs_M2 midlet;

        FieldMover(CareBearsinPairs_M2 midlet) 
        {
            this.midlet = midlet;
        }

        public void run() 
        {
            if (CareBearsinPairs_M2.state == 20) 
            {
                midlet.gameCanvas.scroll();
            }
            else if (CareBearsinPairs_M2.state == 11) 
            {
                // subPts exists here only because Entername creates it just before it sets state
                // 11.
                midlet.subPts.scroll();
            }
            else if (CareBearsinPairs_M2.state == 12) 
            {
                // shwScr is created by Intro just before state 12 is set.
                midlet.shwScr.scroll();
            }
            else
            {
                // Every other state, including 0, belongs to the Intro canvas.
                midlet.intro.scroll1();
            }
        }
    }

/**
 * Fetches and shows an online top-score list. Intro creates it with cnt=1 and sets state 12. The
 * next timer tick shows a wait message and calls getScore, which downloads the data and hands it
 * to formatScore to build the list.
 */
static class ShowScore extends Form implements CommandListener 
{

    private final CareBearsinPairs_M2 midlet;
    private String[][] score;
    private String data;
    private Command cmBack;
    private Alert altErr;
    int cnt;
    HttpConnection connection;
    
    
    /**
     * score has ROW+1 rows so that one extra entry after the top ten still has a row to land in.
     */
    public static final int TOP = 10;
    public static final int ROW = 10;
    public static final int COL = 2;

    ShowScore(CareBearsinPairs_M2 midlet) 
    {
        super("Hall of fame");
        
        this.midlet = midlet;
        cmBack = new Command("Back", Command.BACK, 1);
        altErr = new Alert("Connection Error");
        altErr.setString("Couldn't retrieve data from the server.");
        altErr.setType(AlertType.ERROR);
        altErr.setTimeout(1000);
        
        setCommandListener(this);
    }
    public void scroll()
      {
         // The download starts only on the tick where cnt is 1; after that cnt keeps counting up
         // or is reset to 0, so the request is not repeated.
         if(cnt==1)
         {
           this.append("Please wait while retrieving online scores...");
             getScore();
         }
         if(cnt>0)cnt++;
         
      }

    /**
     * Opens the score URL and reads the body: exactly Content-Length bytes when the length is
     * known, otherwise byte by byte until -1. Each byte becomes one char. Because this runs on the
     * timer thread, no other ticks are processed until it returns.
     */
    public void getScore() 
    {
       DataInputStream iStrm = null;
       try 
       {
            score = new String[ROW+1][COL];
            
            data = "";
            connection = (HttpConnection)Connector.open(midlet.getAppProperty("Score-Server")+"/wapsite/ShowScore.asp?game=CareBearsinPairs&series=60&top="+TOP);
            iStrm = connection.openDataInputStream();
            
            connection.getType();
            // getLength is -1 when the server sends no length, which selects the byte-by-byte
            // loop.
            int length = (int)connection.getLength();
            connection.getResponseCode();
            
            if (length > 0) 
            {
                byte[] rawData = new byte[length];
                iStrm.readFully(rawData);
                for(int i=0;i<rawData.length;i++)
                { data=data+((char)rawData[i]);}

            } 
            else 
            {
                int k;
                while ((k = iStrm.read()) != -1) 
                {
                    data = data + (char)k;
                }
            }
            
            formatScore();
            
        } 
        catch (Exception e) 
        {
            // On any failure the app returns to the main menu: the error alert shows for 1000 ms
            // and then the intro canvas, and the form is emptied for the next use.
            midlet.state = 2;
            midlet.display.setCurrent(altErr, midlet.intro);
            while(this.size()>0)
            {
               this.delete(this.size()-1);
            } 
            e.printStackTrace();
            
        } 
        finally 
        {
            try 
            {
                // Each close sits in its own try, so a failure while closing the stream does not
                // skip closing the connection.
                if (iStrm != null) iStrm.close();
            } 
            catch (Exception e) 
            {
            }
            if (connection != null) 
            {
                try 
                {
                    connection.close();
                } 
                catch (Exception e) 
                {
                }
            }
        }
    }

    // Entries arrive as name~~score~~name~~score...
    private void formatScore() 
    {
        try 
        {
             // Removes the wait message that scroll appended.
             this.delete(0);
            
             // i is the entry row and j the column (0 name, 1 score); each "~~" moves to the next
             // column and wraps to a new row after the score. For example "Ann~~120~~Bob~~90"
             // gives {Ann,120} and {Bob,90}.
             int i=0, j=0;
             score [i][j] ="";
             
            for (int k = 0; k < data.length(); k++) 
            {
                if (data.charAt(k) == '~' && data.charAt(k+1) == '~') 
                {
                    if (j == 1) 
                    {
                        ++i;
                        j = 0;
                    } 
                    else 
                    {
                        ++j;
                    }
                    score [i][j] = "";
                    // Skips the second '~' of the pair.
                    ++k;
                } 
                else 
                {
                    // If more rows arrive than the array holds, the index exception leaves this
                    // try; the list is then not shown, but the Back command below is still added.
                    score [i][j] = score [i][j] + data.charAt(k);
                }
            }
            
            try
            {
               // There is no increment; the loop ends because each delete lowers size() until it
               // reaches 0.
               for(int k=0; k< this.size();  )
                {
                    this.delete(this.size() -1);
                } 
               
           }
            catch(Exception e)
            {
                
            }
            
            this.append("Top "+TOP+" scores\n");
            for (i = 0; i < TOP; i++) 
            {
                // Rows left null, empty, or holding the text "null" are skipped, so a shorter list
                // shows only the entries it has.
                if (score [i][0] != null && score [i][0].length() != 0 && !score [i][0].equals("null"))
                    this.append(""+(i+1)+". "+score [i][0]+" - "
                        +score [i][1]+"\n");
            }
            
            // Stops scroll from counting any further.
            cnt=0;
            
        }
        catch (Exception e) 
        {
        }
        // Added after the list, or after a parse failure, so the user always has a way back.
        this.addCommand(cmBack);
       
    }

    /**
     * Back closes any connection still open, returns to the main menu, empties the form and
     * removes its own command.
     */
    public void commandAction(Command c, Displayable d) 
    {
        if (c == cmBack) 
        {
            try 
            {
                midlet.shwScr.connection.close();
            } 
            catch (Exception e) 
            {
            }
            
            midlet.state = 2;
            midlet.display.setCurrent(midlet.intro);
            
            while(this.size()>0)
            { 
                this.delete(this.size()-1);
            }
            this.removeCommand(cmBack);   
        } 
        
    }

 }

/**
 * Sends one name and score to the score server. Entername creates it, sets state 11 and calls
 * setData, which adds OK. OK (or Try Again after a failure) starts subPoints on a new thread.
 * checkSub makes sure only the first press starts a request, until a failure or Cancel resets it.
 */
static class SubmitPoints extends Form implements CommandListener 
{

    private final CareBearsinPairs_M2 midlet;
    private Command cmCancel, cmOK, cmTry;
    private TextField txtName;
    private String strName;
    private int points, checkSub;
    public int cnt;
    HttpConnection conn ;
    
    SubmitPoints(CareBearsinPairs_M2 midlet) 
    {
        super("Submit Points");
        this.midlet = midlet;
        conn = null;  

        cmOK = new Command("OK", Command.SCREEN, 1);
        cmTry = new Command("Try Again", Command.SCREEN, 1);
        cmCancel = new Command("Cancel", Command.CANCEL, 1);

        addCommand(cmCancel);
        setCommandListener(this);
    }
    
        /**
         * Advances cnt only after OK or Try Again has set it to 1.
         */
        public void scroll()
      {
         
         if(cnt>0)cnt++;
         
      }
    
    /**
     * Submit name and score to the server
     */
    public void subPoints()
    {
        // The name has spaces replaced by '_' and is then percent-encoded; points and the fixed
        // query values are added to the server base taken from the application property.
        try
            {
                // Build the URL
                conn = (HttpConnection)Connector.open(midlet.getAppProperty("Score-Server")+"/wapsite/SubmitScore.asp?game=CareBearsinPairs&name="+encodeParam(strName.replace(' ','_'))+"&score="+points+"&series=60");
                // The request is issued when the response code is queried. Any exception, including
                // a failed connection, takes the catch path and offers Try Again.
                conn.getResponseCode();
                
                // On success the form is cleared and both commands are removed before the app
                // returns to the main menu.
                for(int k=0; k< this.size();  )
                {
                    this.delete(this.size() -1);
                }
                this.removeCommand(cmOK);
                this.removeCommand(cmTry);
                
                midlet.state = 2;
                 midlet.display.setCurrent(midlet. intro);
                         
            }

            catch(Exception e)
            {
                e.printStackTrace();
                // On failure OK is replaced by Try Again, and checkSub is reset so that the next
                // press is accepted.
                this.removeCommand(cmOK);
                this.addCommand(cmTry);
              
               for(int k=0; k<this.size();) 
                 {
                   this.delete(this.size() -1);
                 }  
               checkSub = 0;
                this.append("Connection Failed\n");
            }
            finally
            {
                try
                {
                    // Closed in every case, success or failure.
                    if (conn != null) conn.close();
                }
                catch (Exception e)
                {
                }
            }
        
    }

    /**
     * Percent-encodes ASCII characters other than letters, digits and '_'
     * so the name cannot add its own query parameters
     */
    private static String encodeParam(String value)
    {
        // Example: "Jo-1" gives "Jo%2D1". 0x100|0x2D = 0x12D, whose hex "12d" loses its first
        // digit and is upper-cased to "2D". The 0x100 bit forces two digits, so '\n' gives "0A".
        // Characters at or above 0x80 are copied unchanged.
        StringBuffer out = new StringBuffer();
        for(int k=0; k<value.length(); k++)
        {
            char ch = value.charAt(k);
            if(ch < 0x80 && !((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||(ch>='0'&&ch<='9')||ch=='_'))
            {
                out.append('%').append(Integer.toHexString(0x100|ch).substring(1).toUpperCase());
            }
            else
            {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * A handler for the commands
     * @param c command type
     * @param d displayable screen
     */
    public void commandAction(Command c, Displayable d) 
    {
        // Cancel empties the form, closes a connection that a running subPoints thread may still
        // hold, and returns to the menu.
        if (c == cmCancel) 
        {
            for(int k=0;k<this.size();) 
                 {
                   this.delete(this.size() -1);
                 } 
            this.removeCommand(cmOK);  
            this.removeCommand(cmTry);
            
             if(midlet. subPts.conn != null)
            {
                try 
                {
                    midlet.subPts.conn.close();
                } 
                catch (Exception e) 
                {}
            }
             
              midlet.state = 2;
            midlet.display.setCurrent(midlet. intro);
            checkSub = 0; 
            
        } 
        else if (c == cmOK) 
        {
            // Counts presses; only the first one after setData or a reset starts a thread.
            checkSub++;
            if (checkSub==1)
            {
                cnt=1;
                this.append("Submiting your score please wait...");
                // The request runs on its own thread, so the event thread stays free for Cancel.
                new Thread() { public void run() { subPoints(); } }.start();
            }
        } 
        else if(c == cmTry)
        {
            checkSub++;
            if(checkSub == 1)
            {
                cnt=1;
                // The loop condition keeps the first form item and deletes the rest before the
                // wait message is added.
                for(int k=0; k<this.size()-1; ) 
                 {
                   this.delete(this.size() -1);
                 }  
                 this.append("Submiting your score please wait...");
                 new Thread() { public void run() { subPoints(); } }.start();
            }
        }
    }

    /**
     * Set the data to be displayed
     * points - score
     * name - name of the submitter
     */
    public void setData(int points, String name) 
    {
        // Resetting cnt and checkSub makes the first OK press start a request.
        this.points = points;
        cnt = 0; checkSub = 0;
        strName = name;
        this.append("Name "+name+"\nScore "+points+"\n");
        addCommand(cmOK);
    }

    /**
     * Returns the score stored by setData.
     */
    public int getData() 
    {
        return points;
    }
    
}

/**
 * Asks for a player name, then saves the score in the local top list. If submitting was chosen, it
 * also opens SubmitPoints.
 */
static class Entername extends Form implements CommandListener
{

    private final CareBearsinPairs_M2 midlet;
    private Command cmCancel, cmOK;

    Entername(CareBearsinPairs_M2 midlet) 
    {
        super("Enter Your Name");
        this.midlet = midlet;
        cmOK = new Command("OK", Command.SCREEN, 1);
        cmCancel = new Command("Cancel", Command.CANCEL, 1);
        
        // A 7-character field stored on the MIDlet; every new Entername replaces it.
        midlet. name = new TextField("Your name:", "", 7, TextField.ANY);
        
        addCommand(cmOK);
        addCommand(cmCancel);
        append( midlet. name);
        setCommandListener(this);
    }
    
    /**
     * Handles the OK and Cancel commands
     */
    public void commandAction(Command command, Displayable displayable) 
    {
        if (command == cmOK) 
        {
            // An empty name does nothing, so the form stays open.
            if(midlet. name.getString().length() != 0)
            {
                midlet.enteredName = midlet. name.getString();
                // The new score goes into working slot 5, and Sorting then moves it to its rank.
                midlet.scr[5] = midlet.score;
                // The saved list's separators become '_' in the name, so the list can be read back.
                StringBuffer saved = new StringBuffer();
                // Every character from restartGame's separator set is replaced by '_'; for example
                // "A@B" is saved as "A_B", so the stored string parses back.
                for(int k=0; k<midlet.enteredName.length(); k++) saved.append("@/*~^()!#%&".indexOf(midlet.enteredName.charAt(k)) < 0 ? midlet.enteredName.charAt(k) : '_');
                midlet.names[5] = saved.toString();
                midlet.Sorting();
                 // Rebuilt in exactly the separator order that restartGame expects.
                 midlet.store =
         midlet.names[0]+"@"+midlet.scr[0]+"/"+midlet.names[1]+"*"+midlet.scr[1]+"~"+midlet.names[2]+"^"+midlet.scr[2]+"("+midlet.names[3]+")"+midlet.scr[3]+"!"+midlet.names[4]+"#"+midlet.scr[4]+"%"+midlet.names[5]+"&"+midlet.scr[5] ;
                 
                SaveGame.saveGame( midlet.store );  System.out.println("store "+midlet.store);
                midlet.gamePaint = 0;
                if (midlet. yes) 
                {
                    midlet. subPts = new SubmitPoints (midlet);
                     // State 11 sends timer ticks to the new form's scroll.
                     midlet.state = 11;
                    midlet. subPts.setData( midlet.score, midlet.enteredName);
                    midlet.display.setCurrent( midlet. subPts);
                } 
                else
                {
                     midlet.state = 2;
                     midlet.display.setCurrent( midlet. intro);
                }
            }
        } 
        else if (command == cmCancel) 
        {
             // Cancel returns to the menu without saving the score.
             midlet.state = 2;
             midlet.display.setCurrent( midlet. intro);
        }
        
    }
    
}
    /**
     * Draws every non-game screen from the static state on each timer repaint, and turns menu keys
     * into state changes. super(false) keeps key events going to keyPressed. Its constructor fixes
     * the logical screen size at 176×204, which all drawing in both canvases uses.
     */
    public static class Intro extends GameCanvas
    {
        private final CareBearsinPairs_M2 midlet;
        public Intro(CareBearsinPairs_M2 midlet)
        {
            super(false);   
            this.midlet = midlet;
            screenWidth=176;screenHeight=204;
            
        }
        public void paint(Graphics g)
        {
            switch(state)
            {
                // The loading bar grows 5 pixels per frame and fills its 100-pixel outline at
                // count 20. When count passes 20 (21 frames, about 1.7 s at 80 ms), it moves to
                // the title screen and starts the intro music.
                case 0:
                count++;  g.setColor(255,255,255); g.fillRect(0,0,screenWidth, screenHeight);
                g.drawImage(midlet.loading,30,150,Graphics.LEFT|Graphics.TOP);
                g.setColor(255,0,0); g.drawRect(39,180,100,8);  g.setColor(0,0,0); g.fillRect(39,180,5*count,8);  
                if(count>20){state=1; count=0;  
                          try
        {
              try
          {
              player = Manager.createPlayer( getClass().getResourceAsStream("/intro.mid"), "audio/midi"  );
          }
          catch(MediaException ex1)
          {
              ex1.printStackTrace(); 
          }
            player.prefetch();
            player.realize(); 
            player.start(); 
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }          
                                         // playsnd(0) closes the player created just above and
                                         // starts the same intro clip again on a new one.
                                         midlet.playsnd(0);
                }
                break;
                
                case 1:
                    // count runs 1 to 11 and then resets, so the prompt is hidden when count is 5
                    // or 10, which makes it blink.
                    count++;
                    introanim(g);
                    
                    // Show intro text
                    g.setColor(255,0,0);
                    if (count % 5 != 0) {  g.drawString("Press Joystick", screenWidth / 2, screenHeight -20, Graphics.HCENTER |Graphics.TOP); }
           
                    if(count>10){count=0;} 
                    break;
                    
                case 2:
                    // Entering the main menu stops the intro music.
                    try{ player.close();}catch(Exception e){}
                    count++;
                    g.setColor(0,0,0); g.fillRect(0,0, screenWidth,screenHeight);
                    g.setColor(255,255,255); g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) ); g.drawImage(midlet.immenu,0,0,Graphics.TOP|Graphics.LEFT);
                    // The first entry reads Continue2play while a game is in progress and Play
                    // Again after one has ended.
                    if(game==1&&gameend==0){midlet.menu[0]="Continue2play";}
                    if(gameend==1&&game==0){midlet.menu[0]="Play Again";}
                    for(int i=0; i < midlet.menu.length ; i++)
                    {
                    // Entries are 18 pixels apart; arrows are drawn only around the selected
                    // entry, skipping frames where count is a multiple of 5 so that they blink.
                    if(i==dn) {g.setColor(255,0,0); if(count%5!=0){g.drawImage(midlet.arrowl, 40, 14+ i*18, Graphics.TOP|Graphics.LEFT);g.drawImage(midlet.arrowr, 145, 14+ i*18, Graphics.TOP|Graphics.LEFT);}}
                    else{g.setColor(0,0,0);} 
                    g.drawString(""+midlet.menu[i],55,10+ i*18, Graphics.LEFT|Graphics.TOP);
                    }
                    if(count>10){count=0;} 
                    break;
                    
                case 3:
                    g.setColor(0,0,0);g.fillRect(0,0, screenWidth,screenHeight);
                     g.setColor(0,0,0); g.drawImage(midlet.bg,0,0,Graphics.TOP|Graphics.LEFT);
                     g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) );  g.drawString("Game2play", screenWidth/2, 5 ,Graphics.TOP|Graphics.HCENTER);
                            // The clip hides lines scrolled outside y 30 to 152; the arrows show
                            // that more text lies beyond while gscr is inside its range.
                            g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) ); g.setClip(0, 30,screenWidth, 122);
                            for(int i=0; i < midlet.game2play.length ; i++) {g.drawString(""+midlet.game2play[i], 2,gscr+28 +i*17,Graphics.LEFT|Graphics.TOP);}
                            g.setClip(0, 0, screenWidth,screenHeight);
                           if(gscr>-4*17){g.drawImage(midlet.arrowd, 2 , 150 , Graphics.TOP|Graphics.LEFT);}
                           if(gscr<0){g.drawImage(midlet.arrowu, 2, 20, Graphics.TOP|Graphics.LEFT);}
                    break;
                    
                case 4:
                    g.setColor(0,0,0);g.fillRect(0,0, screenWidth,screenHeight);
                     g.setColor(0,0,0); g.drawImage(midlet.bg,0,0,Graphics.TOP|Graphics.LEFT);
                     g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) );  g.drawString("How2play", screenWidth/2, 5 ,Graphics.TOP|Graphics.HCENTER);
                            g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) ); g.setClip(0, 30,screenWidth, 122);
                            for(int i=0; i < midlet.how2play.length ; i++) {g.drawString(""+midlet.how2play[i], 2,gscr+30 +i*17,Graphics.LEFT|Graphics.TOP);}
                            g.setClip(0, 0, screenWidth,screenHeight);
                           // How2play has fewer lines, so its lowest offset is -3*17 = -51.
                           if(gscr>-3*17){g.drawImage(midlet.arrowd, 2 , 150 , Graphics.TOP|Graphics.LEFT);}
                           if(gscr<0){g.drawImage(midlet.arrowu, 2, 20, Graphics.TOP|Graphics.LEFT);}
                    break;
                            
                case 6:
                    g.setColor(0,0,0);g.drawImage(midlet.bg,0,0,Graphics.TOP|Graphics.LEFT);
                    g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) );  g.drawString("Top Score", screenWidth/2, 5 ,Graphics.TOP|Graphics.HCENTER);
                            g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) ); 
                               // Shows only entries 0 to 4; entry 5 is the working slot.
                               for(int i=0; i < midlet.scr.length-1 ; i++)
                               {
                                   g.drawString(""+midlet.names[i], 20,i*18+40,Graphics.LEFT|Graphics.TOP);
                                   g.drawString(""+midlet.scr[i], 110,i*18+40,Graphics.LEFT|Graphics.TOP);
                               } 
                             
                    break;
                case 7:
                    g.setColor(0,0,0);g.drawImage(midlet.bg,0,0,Graphics.TOP|Graphics.LEFT);
                    g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM ) );  g.drawString("Hall of Fame", getWidth()/2, 5 ,Graphics.TOP|Graphics.HCENTER);
                            g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) ); g.setClip(0, 30,screenWidth, 122);
                            g.drawString("List of top 10 players ", 3,gscr+30,Graphics.LEFT|Graphics.TOP);
                            g.drawString("and their score.", 3,gscr+47,Graphics.LEFT|Graphics.TOP);
                            g.drawString("Downloading data may ", 3,gscr+64,Graphics.LEFT|Graphics.TOP);
                            g.drawString("take some time.", 3,gscr+81,Graphics.LEFT|Graphics.TOP);
                            g.drawString("(Note:- This function is ", 3,gscr+98,Graphics.LEFT|Graphics.TOP);
                            g.drawString("available only with ", 3,gscr+115,Graphics.LEFT|Graphics.TOP);
                            g.drawString("compatible handsets ", 3,gscr+132,Graphics.LEFT|Graphics.TOP);
                            g.drawString("& operator networks)", 3,gscr+150,Graphics.LEFT|Graphics.TOP);
                            g.setClip(0, 0, screenWidth, screenHeight);
                          
                            g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) ); 
                            // The labels match keyPressed, where code 22 returns to the menu and
                            // FIRE or code 21 opens the online list.
                            g.drawString("Back", screenWidth-2, screenHeight-18, Graphics.RIGHT|Graphics.TOP);
                            g.drawString("Continue", 2, screenHeight-18, Graphics.LEFT|Graphics.TOP);
                            
                           if(gscr>-51){g.drawImage(midlet.arrowd, 2 , 150 , Graphics.TOP|Graphics.LEFT);}
                           if(gscr<0){g.drawImage(midlet.arrowu, 2, 20, Graphics.TOP|Graphics.LEFT);}
                    break;
                    
                case 8:
                    g.setColor(0,0,0);g.drawImage(midlet.bg,0,0,Graphics.TOP|Graphics.LEFT);
                    g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) );  g.drawString("About", screenWidth/2, 5 ,Graphics.TOP|Graphics.HCENTER);
                    g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) );
                    for(int i=0; i < midlet.about.length ; i++) {g.drawString(""+midlet.about[i], 2,40 +i*18,Graphics.LEFT|Graphics.TOP);} 
                    break;
                case 10:
                    // Marks the game as ended so the menu offers Play Again; FIRE or code 21 then
                    // moves on to the submit prompt (state 13).
                    gameend=1; game=0;g.setColor(0,0,0); g.fillRect(0,0, screenWidth,screenHeight);
                    gover(g);
                    
                            if(midlet.won)
                            {       g.drawString("Congrats!",screenWidth/2, screenHeight/2-100, Graphics.HCENTER|Graphics.TOP);
                                    g.drawString("You completed the",screenWidth/2, screenHeight/2-80, Graphics.HCENTER|Graphics.TOP);
                                    g.drawString("Care Bear in Pair challenge!",screenWidth/2, screenHeight/2-60, Graphics.HCENTER|Graphics.TOP);
                            }
                            else
                              {g.drawString("GAME OVER",screenWidth/2, screenHeight/2-100, Graphics.HCENTER|Graphics.TOP);
                               g.drawString("Out of time!",screenWidth/2, screenHeight/2-80, Graphics.HCENTER|Graphics.TOP);}
                            // The score includes every pair and level bonus earned before the game
                            // ended.
                            g.drawString("Score:"+score,screenWidth/2, screenHeight/2+80, Graphics.HCENTER|Graphics.TOP); 
                        
                    break;
                case 13:
                    g.setColor(96,155,243); g.fillRect(0,0, screenWidth,screenHeight);
                    g.setColor(0,0,128); g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL ) );
                    g.drawString("Wanna compete with other ", 3,30,Graphics.LEFT|Graphics.TOP);
                    g.drawString("gamers?? Submit your score ", 3,47,Graphics.LEFT|Graphics.TOP);
                    g.drawString("now.......... ", 3,64,Graphics.LEFT|Graphics.TOP);
                      g.drawString("(Note:- This function is ", 3,81,Graphics.LEFT|Graphics.TOP);
                      g.drawString("available only with ", 3,98,Graphics.LEFT|Graphics.TOP);
                      g.drawString("compatible handsets & ", 3,115,Graphics.LEFT|Graphics.TOP);
                      g.drawString("operator networks) ", 3,132,Graphics.LEFT|Graphics.TOP);
                      // The star key chooses to submit and the pound key declines; keyPressed
                      // handles both.
                      g.drawString("Yes(*)", 5,screenHeight-18,Graphics.LEFT|Graphics.TOP);
                      g.drawString("No(#)", screenWidth,screenHeight-18,Graphics.RIGHT|Graphics.TOP);
                    break;
                case 15:
                    g.setColor(0,0,0); g.fillRect(0,0, screenWidth,screenHeight);
                    g.setColor(255,255,255); g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL ) ); g.drawImage(midlet.immenu,0,0,Graphics.TOP|Graphics.LEFT);
                    for(int i=0; i < midlet.menu1.length ; i++)
                    {
                    // Same layout as the main menu, moved 30 pixels down, with arrows that do not
                    // blink.
                    if(i==dn1) {g.setColor(255,0,0);   g.drawImage(midlet.arrowl,  40, 44+ i*18, Graphics.TOP|Graphics.LEFT);g.drawImage(midlet.arrowr, 145, 44+ i*18, Graphics.TOP|Graphics.LEFT);}
                    else{g.setColor(0,0,0);} 
                    g.drawString(""+midlet.menu1[i],55,40+i*18,Graphics.LEFT|Graphics.TOP);
                    }
                    count++;
                    break;
            }
        }
         public void scroll1()
      {
         // Called by the timer every 80 ms; each repaint is one animation frame.
         repaint();
         
      }
        public void keyPressed( int keyCode )
        {
           
                // getGameAction maps both the arrow keys and the number keys listed in the help
                // text.
                int actn = this.getGameAction( keyCode );
                  switch( actn )
                  {
                  case Canvas.UP:    
                      // Text pages scroll by one 17-pixel line up to the top (gscr 0); menus move
                      // their cursor and wrap from the top to the last entry.
                      if(state==3){if(gscr<0){gscr=gscr+17;}}
                      else if(state==4||state==7){if(gscr<0){gscr=gscr+17;}}
                      else if(state==2){dn--;if(dn<0){dn=midlet.menu.length-1;}}  
                      else  if(state==15){dn1--;if(dn1<0){dn1=midlet.menu1.length-1;}}  
                     break;

                  // The lowest offsets are -68 for Game2play and -51 for How2play and Hall of
                  // Fame; menu cursors wrap from the last entry to the first.
                  case Canvas.DOWN:   if(state==3){if(gscr>-4*17){gscr=gscr-17;}}
                      else if(state==4||state==7){if(gscr>-3*17){gscr=gscr-17;}}
                      else  if(state==2){dn++;if(dn>midlet.menu.length-1){dn=0;}}  
                      else if(state==15){dn1++;if(dn1>midlet.menu1.length-1){dn1=0;}} 
                     break;

                  case Canvas.FIRE:
                      // FIRE on the hall-of-fame info page creates a new ShowScore with cnt=1, so
                      // its download starts on the next tick.
                      if(state==7){midlet.shwScr =new ShowScore(midlet); state = 12;midlet.shwScr.cnt=1; midlet.display.setCurrent(midlet.shwScr);}
                      else if(state==13){midlet.yes=true; midlet.enterName=new Entername(midlet); midlet.display.setCurrent(midlet.enterName);}
                      else if(state==10){ state=13;}
                      else{KeyFire();}
                     break;

                  default:
                      // Code 21 acts like FIRE everywhere except the submit prompt.
                      if(keyCode==21)
                      {
                          if(state==7){midlet.shwScr =new ShowScore(midlet); state = 12;midlet.shwScr.cnt=1; midlet.display.setCurrent(midlet.shwScr);}
                          else if(state==10){ state=13;}
                          else if(state!=13){KeyFire();}
                      }
                      else if(keyCode==22){if(state==7){state=2;}}
                      else if(keyCode == Canvas.KEY_STAR){if(state==13){midlet.yes=true; midlet.enterName=new Entername(midlet); midlet.display.setCurrent(midlet.enterName);}}
                      else if(keyCode == Canvas.KEY_POUND&&state==13){ midlet.yes=false; midlet.scr[5]= midlet.score; 
                              if(midlet.score<=midlet.scr[0]&&midlet.score<=midlet.scr[1]&&midlet.score<=midlet.scr[2]&&midlet.score<=midlet.scr[3]&&midlet.score<=midlet.scr[4]){ state=2;}
                              else{  midlet.enterName=new Entername(midlet); midlet.display.setCurrent(midlet.enterName); }}
                     break;
                  }
        }
        public void KeyFire()
        
        {
                // Handles FIRE for each state: it moves on from the title, runs the selected menu
                // entry, or leaves a text page.
                if(state==1){state=2;}
                else if(state == 2)
                {   
                    // Menu entry 0 resets the game only if the previous one ended; otherwise it
                    // resumes the current board. It also stops the intro music.
                    if(dn==0){if(gameend==1){midlet.PlayAgain(); game=1; gameend=0;} midlet.checkPause= false; state=20; midlet.display.setCurrent(midlet.gameCanvas);try{midlet.player.close();}catch(Exception e){}}
                    else 
                    {
                        if( dn == 3 )
                        {
                            // Reference comparison works here because menu[3] only ever holds
                            // these two literals, and string literals are interned.
                            midlet.menu[3] = midlet.menu[3] == "Sound(on)" ? "Sound(off)" : "Sound(on)";
                            midlet.sound = !midlet.sound; 
                            state=2; 
                            
                        }else if(dn==midlet.menu.length-1){ midlet.destroyApp(false);  midlet.notifyDestroyed();}
                        else {gscr=0;  state=dn+2;}
                    }
                }
                else if(state==15)
                {
                    // Continue returns to the board unchanged; New Game deals a fresh first level;
                    // Main Menu keeps the game in progress, so the main menu offers Continue2play.
                    if(dn1==0){state=20; midlet.display.setCurrent(midlet.gameCanvas);}
                     else if(dn1==1){midlet.PlayAgain(); gameend=0;  game=1; midlet.checkPause= false; state=20; midlet.display.setCurrent(midlet.gameCanvas);}
                    else if(dn1==2){state=2;}
                    else if(dn1==3){midlet.destroyApp(false);  midlet.notifyDestroyed();}
                }
                else if(state==3||state==4||state==6||state==8){state=2;gscr=0;}  
        
        }
        /**
         * ianim runs 0 to 34 and wraps. Frames 3 to 26 place the sparkles and the face[12] sprite
         * at fixed positions for each frame; the other frames show only the intro background.
         */
        public void introanim(Graphics g)
        {
            
            g.drawImage(midlet.imintro,0,0,Graphics.TOP|Graphics.LEFT);
            if(midlet.ianim>=3)
            {
               if(midlet.ianim==3){g.drawImage(midlet.sn[2],32,139,Graphics.HCENTER|Graphics.VCENTER);  }
               else if(midlet.ianim==4){g.drawImage(midlet.sn[2],32,139,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],90,4,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==5|midlet.ianim==6){g.drawImage(midlet.sn[3],32,139,Graphics.HCENTER|Graphics.VCENTER);   g.drawImage(midlet.face[12],86,17,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==7){g.drawImage(midlet.sn[3],32,139,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],82,30,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==8){g.drawImage(midlet.sn[3],32,139,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],77,41,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==9){g.drawImage(midlet.sn[2],32,139,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],72,53,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==10){g.drawImage(midlet.sn[2],32,139,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],66,53,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==11){ g.drawImage(midlet.sn[3],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],57,54,Graphics.HCENTER|Graphics.VCENTER); }
               else if(midlet.ianim==12){ g.drawImage(midlet.sn[3],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],51,54,Graphics.HCENTER|Graphics.VCENTER); }
               else if(midlet.ianim==13){g.drawImage(midlet.sn[2],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],44,54,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==14){g.drawImage(midlet.sn[2],164,108,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[2],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],40,55,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==15){  g.drawImage(midlet.sn[3],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],36,56,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==16){  g.drawImage(midlet.sn[3],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[3],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],32,58,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==17){ g.drawImage(midlet.sn[4],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[4],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[4],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],28,60,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==18){ g.drawImage(midlet.sn[4],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[4],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[4],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],24,62,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==19){  g.drawImage(midlet.sn[5],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[5],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[5],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],20,64,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==20){  g.drawImage(midlet.sn[5],20,27,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[5],10,103,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.sn[5],161,154,Graphics.HCENTER|Graphics.VCENTER);  g.drawImage(midlet.face[12],16,66,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==21){ g.drawImage(midlet.face[12],12,66,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==22){ g.drawImage(midlet.face[12],12,66,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==23){  g.drawImage(midlet.face[12],12,66,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==24){g.drawImage(midlet.face[12],4,64,Graphics.HCENTER|Graphics.VCENTER);}
               else if(midlet.ianim==25|midlet.ianim==26){ g.drawImage(midlet.face[12],-4,62,Graphics.HCENTER|Graphics.VCENTER);}
            }
            midlet.ianim++;
            if(midlet.ianim==35){midlet.ianim=0;}
        }  
    
        /**
         * ganim selects one of three heart pairs for frames 3-5, 6-8 and 9-11; at 12 it resets to
         * 0 and the increment makes it 1. After the first pass the cycle therefore runs 1 to 11,
         * and frames 1 and 2 show no hearts.
         */
        public void gover(Graphics g)
       {
            g.drawImage(midlet.over,0,0,Graphics.TOP|Graphics.LEFT);
            if(midlet.ganim>=3&midlet.ganim<6){g.drawImage(midlet.heart[1],75,71,Graphics.TOP|Graphics.LEFT); g.drawImage(midlet.hearta[1],89,77,Graphics.TOP|Graphics.LEFT);}
            else if(midlet.ganim>=6&midlet.ganim<9){g.drawImage(midlet.heart[2],63,57,Graphics.TOP|Graphics.LEFT); g.drawImage(midlet.hearta[2],87,57,Graphics.TOP|Graphics.LEFT);}
            else if(midlet.ganim>=9&midlet.ganim<12){g.drawImage(midlet.heart[3],51,43,Graphics.TOP|Graphics.LEFT); g.drawImage(midlet.hearta[3],95,43,Graphics.TOP|Graphics.LEFT);}
            else{ if(midlet.ganim==12){midlet.ganim=0;}}
            midlet.ganim++;
            }  
    }
    
    /**
     * Runs the whole game inside paint, one step per 80 ms repaint. Each step moves any scroll,
     * lays out card positions, resolves an open pair, uses the pending key flags, clamps the
     * cursor, draws, counts down the time and checks for level completion. Key handlers only set
     * flags, and all logic happens on the next paint.
     */
    public static class Game extends GameCanvas
    {
        private final CareBearsinPairs_M2 midlet;     
        
        public Game(CareBearsinPairs_M2 midlet)
        {
            super(false);
           this.midlet = midlet; 
        }
        public void paint(Graphics g)
        {
          if(midlet.checkPause){g.setFont( Font.getFont( Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM ) ); g.setColor(255,255,255); g.fillRect(0,screenHeight/2-10,screenWidth,20); g.setColor(255,0,0);g.drawString("PAUSED",screenWidth/2,screenHeight/2-5, Graphics.HCENTER|Graphics.TOP); }
          else{
                    
                    // game=1 makes the main menu offer Continue2play if the player leaves.
                    game=1; gameend=0;  
                    // Cleared every frame and set only on the frame a pair locks, so the
                    // level-completion check below fires once.
                    midlet.flipped=false;
                    g.setColor(255,233,0); g.fillRect(0,0,screenWidth, screenHeight); 
                    g.setColor(0,119,199);  g.fillRoundRect(midlet.xinit,midlet.yinit, midlet.xstop-midlet.xinit, midlet.ystop-midlet.yinit,10,10); // board
                    // Each frame a scroll moves the board 10 pixels. It stops after one cell
                    // (scrcount ≥ cell size) or when it reaches the edge, where the position
                    // snaps.
                    if(midlet.scrl){ midlet.xstart+=10; midlet.xend+=10; midlet.sqx+=10;  midlet.scrcount=midlet.scrcount+10; if(midlet.scrcount>=midlet.iw||midlet.xstart>=midlet.xinit){if(midlet.xstart>=midlet.xinit){midlet.xstart=midlet.xinit; midlet.sqx=midlet.xstart;} midlet.scrcount=0; midlet.scrl=false;}}
                    if(midlet.scrr){ midlet.xstart-=10; midlet.xend-=10; midlet.sqx-=10;  midlet.scrcount=midlet.scrcount+10; if(midlet.scrcount>=midlet.iw||midlet.xend+midlet.iw<=midlet.xstop){if(midlet.xend+midlet.iw<=midlet.xstop){midlet.xend=midlet.xstop-midlet.iw;midlet.xstart=midlet.xstop-midlet.columns*midlet.iw; midlet.sqx=midlet.xend;}  midlet.scrcount=0; midlet.scrr=false;}}
                    if(midlet.scru){ midlet.ystart+=10; midlet.yend+=10; midlet.sqy+=10; midlet.scrcount=midlet.scrcount+10;  if(midlet.scrcount>=midlet.ih||midlet.ystart>=midlet.yinit){if(midlet.ystart>=midlet.yinit){midlet.ystart=midlet.yinit; midlet.sqy=midlet.ystart;}  midlet.scrcount=0; midlet.scru=false;}}
                    // Example with 4 rows: yend starts at 193 and drops 10 per frame. After 5
                    // frames yend+ih = 193 ≤ ystop, so yend snaps to 143 and ystart to 193-200 =
                    // -7, which puts the last row flush with the bottom of the board area.
                    if(midlet.scrd){ midlet.ystart-=10; midlet.yend-=10;  midlet.sqy-=10; midlet.scrcount=midlet.scrcount+10;  if(midlet.scrcount>=midlet.ih||midlet.yend+midlet.ih<=midlet.ystop){if(midlet.yend+midlet.ih<=midlet.ystop){midlet.yend=midlet.ystop-midlet.ih;midlet.ystart=midlet.ystop-midlet.rows*midlet.ih; midlet.sqy=midlet.yend;}  midlet.scrcount=0; midlet.scrd=false;}}
                    for(midlet.loopIndex=0;midlet.loopIndex<midlet.columns;midlet.loopIndex++)
                    {
                        // Card positions are recomputed every frame from the scroll origin.
                        midlet.cardX[midlet.loopIndex]= midlet.xstart+ midlet.loopIndex*midlet.iw;
                    }
                    for(midlet.loopIndex=0;midlet.loopIndex<midlet.rows;midlet.loopIndex++)
                    {
                        midlet.cardY[midlet.loopIndex]= midlet.ystart+midlet.loopIndex*midlet.ih;
                    }
                // Two cards are open: they pair when their indices differ by half the deck
                if(midlet.click==2){ 
                    // Choosing the same cell twice, or a prev that is already locked, counts as a
                    // single click, so the turn waits for another card.
                    if((midlet.current!=midlet.prev)&&(midlet.locked[midlet.prev]!=1))
                    { 
                        // The four tests together mean the two indices differ by exactly half the
                        // deck. With 12 cells, idisp 2 and 8 match because both show face[3].
                        if((midlet.idisp[midlet.prev]==midlet.idisp[midlet.current]+midlet.rows*midlet.columns/2)||(midlet.idisp[midlet.current]==midlet.idisp[midlet.prev]+midlet.rows*midlet.columns/2)||(midlet.idisp[midlet.prev]==midlet.idisp[midlet.current]-midlet.rows*midlet.columns/2)||(midlet.idisp[midlet.current]==midlet.idisp[midlet.prev]-midlet.rows*midlet.columns/2))
                        { midlet.wait=true; 
                            if(midlet.anim==10){if(midlet. sound==true){midlet.playsnd(2);}}
    
                            // A match adds 20 points and locks both cells, and dRect then fills
                            // them with the board colour.
                            if(midlet.anim==15){midlet.anim=0;midlet.click=0; score=score+20; midlet.locked[midlet.prev]=1; midlet.locked[midlet.current]=1; midlet.flipped=true; midlet.wait=false;}
                            else{midlet.anim++;}
                        }
                        else{midlet.wait=true; 
                        // A mismatch turns both cards face down again and ends the turn.
                        if(midlet.anim==15){if(midlet. sound==true){midlet.playsnd(3);} midlet.flip[midlet.prev]=0; midlet.flip[midlet.current]=0; midlet.close[midlet.prev]=1; midlet.close[midlet.current]=1; midlet.canim2=0; midlet.canim1=0; midlet.toggle=false; midlet.anim=0; midlet.click=0; midlet.wait=false; }
                        else{midlet.anim++;}
                        }
                    }else{midlet.click=1;}
                }  
                    
                    // Input is ignored during a scroll, while a pair resolves, or during the level
                    // screen, but the flags stay set until then.
                    if((!midlet.scrl)&&(!midlet.scrr)&&(!midlet.scru)&&(!midlet.scrd)&&(!midlet.wait)&&(!midlet.levelchanged))
                    {
                        if(midlet.left)
                        {
                            // The cursor stops at the first column; sqno changes only when sqx
                            // actually moves.
                            if (midlet.sqx == midlet.xstart) 
                            {
                              midlet.sqx = midlet.xstart;
                            } 
                            else if ((midlet.sqx < (midlet.iw + midlet.xinit))&&(midlet.xstart<midlet.xinit)) 
                            {
                                midlet.scrl = true;
                                midlet.sqx -= midlet.iw;
                                midlet.sqno--;
                            } 
                            else 
                            {
                                midlet.sqno--;
                                midlet.sqx -= midlet.iw;
                            }
                            midlet.left = false;
                        }

                        if(midlet.right)
                        {
                            
                            if (midlet.sqx == midlet.xend) 
                            {
                              midlet.sqx = midlet.xend;
                            } 
                            else if ((midlet.sqx > (midlet.xstop - 2*midlet.iw))&&(midlet.xend+midlet.iw>midlet.xstop)) 
                            {
                                midlet.sqx += midlet.iw;
                                midlet.scrr = true;
                                midlet.sqno++;
                                
                            } 
                            
                            else 
                            {
                                midlet.sqno++;
                                midlet.sqx += midlet.iw;
                            }
                            
                            midlet.right = false;
                        }

                        if(midlet.up)
                        {
                            // Vertical moves change sqno by a whole row (columns cells).
                            if (midlet.sqy == midlet.ystart)
                            {
                              midlet.sqy = midlet.ystart;
                            } 
                            else if ((midlet.sqy < (midlet.ih + midlet.yinit))&&(midlet.ystart<midlet.yinit)) 
                            {
                                midlet.scru = true;
                                midlet.sqy -= midlet.ih;
                                midlet.sqno -= midlet.columns;
                            } 
                            else 
                            {
                                midlet.sqno -= midlet.columns;
                                midlet.sqy -= midlet.ih;
                            }
                            midlet.up = false;
                        }

                        if(midlet.down)
                        {
                            if (midlet.sqy == midlet.yend) 
                            {
                              midlet.sqy = midlet.yend;
                            } 
                            else if ((midlet.sqy > (midlet.ystop - 2 * midlet.ih))&&(midlet.yend+midlet.ih>=midlet.ystop)) 
                            {
                                midlet.sqy += midlet.ih;
                                midlet.scrd = true;
                                midlet.sqno += midlet.columns;
                            } 
                            else 
                            {
                                midlet.sqno += midlet.columns;
                                midlet.sqy += midlet.ih;
                            }
                            midlet.down = false;
                        }

                        if(midlet.fire)
                        {if(midlet.locked[midlet.sqno]!=1)
                        {
                            midlet.click++;
                            if(midlet.flip[midlet.sqno]!=1)
                            {
                                midlet.flipanim[midlet.sqno]=1;
                                if(midlet. sound==true){midlet.playsnd(4);}
                            }
                           midlet.flip[midlet.sqno]=1;
                           midlet.prev=midlet.current;
                           midlet.current=midlet.sqno;
                            
                        }midlet.fire=false; midlet.sum=0;
                        // sum counts face-up cells and is recomputed after each FIRE; the
                        // completion check compares it with the cell count.
                        for(midlet.loopIndex=0; midlet.loopIndex<midlet.rows*midlet.columns;midlet.loopIndex++) midlet.sum+=midlet.flip[midlet.loopIndex]; }
                    } 
              
                // Keeps the cursor between the first and last card positions after moves and
                // scroll snaps.
                if(midlet.sqx <= midlet.xstart) midlet.sqx = midlet.xstart;
                if(midlet.sqx >= midlet.xend) midlet.sqx = midlet.xend;
                if(midlet.sqy <= midlet.ystart) midlet.sqy = midlet.ystart;
                if(midlet.sqy >= midlet.yend) midlet.sqy = midlet.yend;
                
                
                if(!midlet.levelchanged)
                { 
                    for(midlet.loopIndex=0;midlet.loopIndex<midlet.rows;midlet.loopIndex++)
                    {
                        for(midlet.colIndex=0;midlet.colIndex<midlet.columns;midlet.colIndex++)
                        {
                            // dRect takes a 1-based cell number, so row*columns+col+1.
                            midlet.dRect(midlet.cardX[midlet.colIndex],midlet.cardY[midlet.loopIndex], midlet.loopIndex*midlet.columns+midlet.colIndex+1, g);
                            
                       }
                    }
                    g.setColor(0xFF00D2);
                    // Three offset outlines draw the cursor frame three pixels thick.
                    g.drawRoundRect(midlet.sqx,midlet.sqy,midlet.iw,midlet.ih,10,10);
                    g.drawRoundRect(midlet.sqx+1,midlet.sqy+1,midlet.iw,midlet.ih,10,10);
                    g.drawRoundRect(midlet.sqx-1,midlet.sqy-1,midlet.iw,midlet.ih,10,10);
                    g.setColor(255,233,0);
                    
                     // These fills are painted after the cards so that cards scrolled outside the
                     // board area are hidden. The top fill ends at yinit, and the bottom fill
                     // starts at ystop.
                     g.fillRect(0,0,midlet.xinit,screenHeight); 
                     g.fillRect(midlet.xstop,0,midlet.xinit,screenHeight); 
                     g.fillRect(0,0,screenWidth,midlet.yinit); 
                     g.fillRect(0,midlet.ystop,screenWidth,15);
                     g.setColor(0,0,0);
                     g.fillRoundRect(midlet.xinit,15,176,28,10,5);
                     g.setColor(0xFF00D2);
                     g.fillRoundRect(midlet.xinit+2,17,172,24,10,5);
                     g.setColor(0,0,0);
                    // The HUD bar is drawn after the cover fills, so cards scrolled under it stay
                    // hidden.
                    g.drawString("Score: "+score, midlet.xinit+6,20,Graphics.TOP|Graphics.LEFT);
                    g.drawString("Time: "+midlet.time, midlet.xstop-6,20,Graphics.TOP|Graphics.RIGHT); 
                    // Arrows appear on any side where the board extends past the board area.
                    if(midlet.xstart<midlet.xinit){g.drawImage(midlet.arrowl, 0 , screenHeight/2-3,Graphics.TOP|Graphics.LEFT);}
                    if(midlet.xend+midlet.iw>midlet.xstop){g.drawImage(midlet.arrowr, 168 , screenHeight/2-3,Graphics.TOP|Graphics.LEFT);}
                    if(midlet.ystart<midlet.yinit){g.drawImage(midlet.arrowu, screenWidth/2 , 0,Graphics.TOP|Graphics.HCENTER);}
                    if(midlet.yend+midlet.iw>midlet.ystop){g.drawImage(midlet.arrowd, screenWidth/2 , 200,Graphics.TOP|Graphics.HCENTER);}
                   if(midlet.staranim>0)midlet.drawstars(g);
                   // 12 frames × 80 ms ≈ 1 s per unit, so a level lasts about 100 s.
                   midlet.tcount++; if(midlet.tcount>=12){midlet.tcount=0; midlet.time--;}
                   // Time running out plays the game-over sound and switches to the game-over
                   // screen.
                   if(midlet.time<=0){if(midlet. sound==true){midlet.playsnd(1);} midlet.End();}
                }
               else
                {
                     // lcount counts the whole transition, including the slide.
                     midlet.lcount++;
                     // The screen slides down 16 pixels per frame, reaching the top after 13
                     // frames (-204 + 13*16 = 4).
                     if(midlet.lscreeny<0){g.drawImage(midlet.over,midlet.lscreenx,midlet.lscreeny,Graphics.TOP|Graphics.LEFT); midlet.lscreeny+=16;}
                     else
                     {
                         g.drawImage(midlet.over,0,0,Graphics.TOP|Graphics.LEFT); g.setColor(0,0,0);
                         g.drawString("Level : "+midlet.level,screenWidth/2, screenHeight/2-100, Graphics.HCENTER|Graphics.TOP);
                         if(midlet.level==2){ g.drawString("Intermediate Memory",screenWidth/2, screenHeight/2-80, Graphics.HCENTER|Graphics.TOP);}
                         if(midlet.level>=3){ g.drawString("Expert Memory",screenWidth/2, screenHeight/2-80, Graphics.HCENTER|Graphics.TOP);}
                     // At 50 frames (4 s) the next board is dealt with the already-increased row
                     // count, and play resumes.
                     if(midlet.lcount==50){midlet.lcount=0; midlet.levelch(); midlet.levelchanged=false; }
                     }
                }   
                
                 // A level is complete when every cell is face up on the same frame the last pair
                 // locked. The bonus is time×10, so 40 seconds left gives 400 points.
                 if((midlet.sum>=midlet.rows*midlet.columns)&&(midlet.flipped)){ midlet.level++; score+=midlet.time*10;
                                                       // Rows grow only while the new level is below 4, so
                                                       // boards go 3, 4, then 5 rows and stay at 5 after
                                                       // that.
                                                       if(midlet.level<4)
                                                              { 
                                                                  midlet.rows=midlet.rows+1;
                                                              }
                                                      // Switches the next paints to the level screen; the
                                                      // input checks also skip while this is set.
                                                      midlet.levelchanged=true;
                                                   }     
              
                    // gamePaint stops at 2; Entername and key 21 reset it to 0.
                    CareBearsinPairs_M2.gamePaint++;if(gamePaint>=2){gamePaint=2;}
                }
        }
        public void scroll()
        {
           repaint();
        }
        public void keyPressed( int keyCode )
        {   
                int actn = this.getGameAction( keyCode );
                  switch( actn )
                  {
                  // Direction keys only set flags, which paint uses once and clears on its next
                  // frame.
                  case Canvas.LEFT:   if(!midlet.checkPause)midlet.left = true; 
                     break;

                  case Canvas.RIGHT:  if(!midlet.checkPause) midlet.right = true;
                     break;

                  case Canvas.FIRE:   if(!midlet.checkPause)midlet.fire = true;
                     break;

                  case Canvas.UP:   if(!midlet.checkPause) midlet.up = true;
                     break;

                  case Canvas.DOWN:   if(!midlet.checkPause)midlet.down = true;
                     break;

                  default:
                  // Code 21 opens the in-game menu (state 15) on the Intro canvas; code 22 toggles
                  // pause and repaints at once so the banner shows.
                  if(keyCode==21&&!midlet.checkPause){gamePaint=0; state=15; midlet.display.setCurrent(midlet.intro);}
                  if(keyCode==22){midlet.checkPause=!midlet.checkPause;repaint();}
                     break;
                  }
        }

        /**
         * A handler for key releases
         * @param keyCode the key released
         */
        public void keyReleased( int keyCode )
        {
                this.getGameAction( keyCode );
        }  
    }
}

/*
 * Reads a binary level resource into static arrays on UiUtil. The file starts with a byte length,
 * followed by rows of 15 shorts whose first value is a row type. A first pass reads every row and
 * counts rows per type to size the levelGrid, levelGridCopy and pieceGrid arrays. A second pass
 * copies each row's values into the target for its type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class LevelLoader 
{
    /**
     * Returns false when the resource is missing or closing fails, and true otherwise. An
     * exception while reading is only printed, because the return in the finally block decides the
     * result.
     */
    public static final boolean loadLevel(String path) 
    {
        System.out.println("load path:" + path);
        
        int count = 0;
        int gridCount = 0;
        int gridCopyCount = 0;
        // Row counts per type, one slot for each type 0 to 6.
        short[] levelStuff = new short[7];
        int xycount = 0;
        
        InputStream stream = null;
        DataInputStream dataStream = null;
        
        try 
        {
            // The lookup goes through Object.class, so a path without a leading '/' is resolved
            // relative to the java.lang package.
            stream = new Object().getClass().getResourceAsStream(path);
            
            if (stream == null)
            {
                return false;
            }
          
            dataStream = new DataInputStream(stream);
            
            // rows of 15 shorts (30 bytes); slot 15 holds the number of used values after the row type
            short level[][] = new short[(short)(dataStream.readShort() / 30)][16];
            
            for (int i = 0; i < level.length; ++i) 
            {
                short levelData = 0;
                int j;
                
                for (j = 0; j < 15; j++)
                {
                    level[i][j] = dataStream.readShort();
                    
                    // 999 marks an unused slot
                    if (level[i][j] != 999)
                    {
                        levelData++;
                    }
                }
                
                // Slot 15 gets the number of non-999 values minus one, that is, the values after
                // the type: a row of 0, 3, 4, 5 followed by eleven 999s stores 3.
                level[i][j] = (short)(levelData - 1);

                // Rows with no values are left out of the per-type totals that size the arrays
                // below, and the second pass skips them.
                if (level[i][j] != 0)
                {
                    // levelStuff is indexed by the row type, so types must lie in 0 to 6; any
                    // other value throws, and the catch below prints it.
                    levelStuff[level[i][0]]++;
                }
            }
            
            
            // Only types 0, 1 and 6 can have several rows and need arrays sized here. Types 2 to 4
            // write into arrays UiUtil already holds, and type 5 sets a single count.
            UiUtil.levelGrid = new short[levelStuff[0]][];
            UiUtil.levelGridCopy = new short[levelStuff[1]][];
            // Reset so that a file without a type-5 row leaves a cut count of 0.
            UiUtil.cutCount = 0;
            UiUtil.pieceGrid = new short[levelStuff[6]][];

            for (int i = 0; i < level.length; i++) 
            {
                if (level[i][15] == 0)
                {
                    continue;
                }

                switch (level[i][0]) 
                {
                    case 0:
                        UiUtil.levelGrid[gridCount] = new short[level[i][15]];
                        break;

                    case 1:
                        UiUtil.levelGridCopy[gridCopyCount] = new short[level[i][15]];
                        break;
                        
                    case 6: UiUtil.pieceGrid[xycount] = new short[level[i][15]];
                        break;
                        
                    default: break;
                }
                
                count = 1;
                
                // Values are read from slot 1 onward in order, so a row's 999 markers must come
                // after its values for the right ones to be copied.
                for (int j = 0; j < level[i][15]; j++)
                {
                    switch (level[i][0]) 
                    {
                        case 0: UiUtil.levelGrid[gridCount][j] = level[i][count];
                            break;

                        case 1: UiUtil.levelGridCopy[gridCopyCount][j] = level[i][count];
                            break;
                            
                        case 2: UiUtil.ballPosition[j] = level[i][count];
                            break;
                            
                        case 3: UiUtil.goalPosition[j] = level[i][count];
                            break;
                            
                        case 4: UiUtil.starPosition[j] = level[i][count];
                            break;
                            
                        // Each value overwrites cutCount, so the last value of the last type-5 row
                        // is kept.
                        case 5: UiUtil.cutCount = level[i][count];
                            break;
                            
                        case 6: UiUtil.pieceGrid[xycount][j] = level[i][count];
                            break;

                        default: break;
                    }
                    
                    count++;
                }
                
                // The per-type row indexes advance only after a row of that type is copied,
                // matching the counts from the first pass.
                switch ((short)level[i][0])
                {
                    case 0: gridCount++;
                        break;

                    case 1: gridCopyCount++;
                        break;
                        
                    case 6: xycount++;
                        break;

                    default: break;
                }
            } 
            
          
        } 

        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally
        {
            // Closing the DataInputStream also closes the stream it wraps, so the later
            // stream.close() acts on an already closed stream.
            try
            {
                if (dataStream != null)
                {
                    dataStream.close();
                }

                // stream is null only when the resource lookup failed, and this return gives false
                // in that case.
                if (stream == null)
                {
                    return false;
                }

                stream.close();
                return true;
            }

            catch (Exception e)
            {
                e.printStackTrace();
                return false;

            }
        }
    }

}

/*
 * Loads a terrain mesh from a binary stream, then prepares it for drawing. The constructor reads
 * the file through loadBIN and sizes a per-vertex projection buffer from the vertex count that
 * loadBIN sets. Callers then run initDataStageOne, Two and Three in that order. Stage one computes
 * triangle normals, stage two sorts the material list and derives UVs from those normals, and
 * stage three places tee and hole heights on the finished terrain. Materials form a singly linked
 * list, starting at firstMaterial and chained by nextMaterial, which every pass walks.
 */
package TW2006.renderer;

import TW2006.archive.tFileMgr;

import java.io.InputStream;
import java.util.Random;

public class tObject3D {
    /**
     * Filled by loadBIN; triangles store 9-bit indices into vertexList, so only the first 512
     * entries can be referenced.
     */
    protected int vertexCount;
    protected tVertex3D[] vertexList;

    /**
     * uvList stays null when the file has no UVs, and generateUVCoords relies on that to decide
     * whether to build its own set.
     */
    protected int uvCount;
    protected tVertex2D[] uvList;

    /**
     * Head of the material chain; addMaterial appends to it and reorderMaterial relinks it into
     * drawing order.
     */
    protected tMaterial3D firstMaterial;

    /**
     * Only set when trees are loaded: the count equals the number of triangles in the type 9
     * material, one tree per triangle.
     */
    protected int  m_iTreeCount;
    protected tMaterial3D m_TreeMat;

    /**
     * Shared by every instance and created lazily on first use by addMaterial, so later meshes
     * reuse the already loaded textures.
     */
    protected static tTexture m_TexGreen;
    protected static tTexture m_TexRough ;
    protected static tTexture m_TexSandtrap;
    protected static tTexture m_TexWater;

    /**
     * x and z come from the file header; y is filled only by initDataStageThree.
     */
    public tVertex3D teePos;
    public tVertex3D holePos;

    /**
     * One entry per vertex, allocated after loading; tree render entries match tree triangles
     * index for index.
     */
    protected tProjVertex3D[] m_ProjVertexBuf;
    protected tTreeRenderInfo[] m_TreeRenderList;


    //bounds
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int minZ;
    public int maxZ;

    public  String tip;
    /**
     * undefinedFlag and bLoadTrees are passed straight through to loadBIN; a load failure surfaces
     * as a RuntimeException from here.
     */
    public tObject3D( String sFilename, boolean undefinedFlag, boolean bLoadTrees)
    {
        vertexCount = 0;
        vertexList = null;

        uvCount = 0;
        uvList  = null;

        firstMaterial = null;

        m_iTreeCount = 0;
        m_TreeMat    = null;

        teePos  = new tVertex3D();
        holePos = new tVertex3D();

        m_ProjVertexBuf  = null;
        m_TreeRenderList = null;

        minX = 0;
        maxX = 0;
        minY = 0;
        maxY = 0;
        minZ = 0;
        maxZ = 0;

        tip = null;
        // Must run before the buffer allocation below, because vertexCount is only known once the
        // file has been read.
        loadBIN( sFilename, undefinedFlag, bLoadTrees);

        m_ProjVertexBuf  = new tProjVertex3D[vertexCount];
        for( int i=0; i<vertexCount; i++)
            m_ProjVertexBuf[i] = new tProjVertex3D();
    }


    /**
     * Reads, in order: tee/hole x,z, a skipped length-prefixed block, vertices, optional UVs, then
     * materials with their triangles. Each record is read to the end so that the next one starts
     * at the right offset.
     */
    public void loadBIN( String sFilename, boolean undefinedFlag, boolean bLoadTrees)
    {
        tMaterial3D tpMaterial = null;

        InputStream in = null;
        // 32 bytes is the largest fixed record, the texture name, so one buffer serves every read.
        int toread = 32;
        byte[] buf = new byte[toread];

        boolean hasUVs;
        String cpiName = null;

        try {
            in = tFileMgr.getFileStream(sFilename);

            // Read hole and tee position
            if (-1 == tFileMgr.readData(in, 0, buf, 0, 8)) {
                throw new RuntimeException("Premature EOF detected on " + sFilename + ". Could not read hole and tee positions");
            }

            // Two bytes as a signed little-endian 16-bit value: bytes 0x34,0xFF give 0xFF340000 >>
            // 16 = -204, with sign extension from the arithmetic shift.
            teePos.x = (((buf[0] & 0xFF) << 16) | ((buf[1] & 0xFF) << 24)) >> 16;
            teePos.z = (((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24)) >> 16;
            holePos.x= (((buf[4] & 0xFF) << 16) | ((buf[5] & 0xFF) << 24)) >> 16;
            holePos.z= (((buf[6] & 0xFF) << 16) | ((buf[7] & 0xFF) << 24)) >> 16;

            // Skip a length-prefixed block
            if (-1 == tFileMgr.readData(in, 0, buf, 0, 2)) {
                throw new RuntimeException("Premature EOF detected on " + sFilename + ". Could not read hole and tee positions");
            }
            // Signed length of a block whose contents are read and discarded only to advance the
            // stream.
            int iLen = (((buf[0] & 0xFF) << 16) | ((buf[1] & 0xFF) << 24)) >> 16;
            // The data is read starting at index 2, so the array carries two spare bytes to hold
            // it.
            byte[] toSkip = new byte[iLen+2];
            if (-1 == tFileMgr.readData(in, 0, toSkip, 2, iLen)) {
                throw new RuntimeException("Premature EOF detected on " + sFilename + ". Could not read hole and tee positions");
            }

            // Read vertices
            if (-1 == tFileMgr.readData(in, 0, buf, 0, 2))   {
                throw new RuntimeException("Premature EOF detected on " + sFilename + ". Could not read vertex count");
            }
            // Counts are unsigned little-endian: bytes 0x2C,0x01 give 300.
            vertexCount = buf[0] & 0xFF | ((buf[1] & 0xFF) << 8);

            vertexList = new tVertex3D[vertexCount];

            // Extremes are seeded so the first vertex sets every bound; with zero vertices the
            // bounds remain at MAX_VALUE/MIN_VALUE.
            minX = Integer.MAX_VALUE;
            maxX = Integer.MIN_VALUE;
            minY = Integer.MAX_VALUE;
            maxY = Integer.MIN_VALUE;
            minZ = Integer.MAX_VALUE;
            maxZ = Integer.MIN_VALUE;

            for (int i= 0; i < vertexCount; i++) {
                if (-1 == tFileMgr.readData(in, 0, buf, 0, 6)) {
                    throw new RuntimeException("Premature EOF detected on " + sFilename + ". Could not read vertices");
                }

                vertexList[i] = new tVertex3D();
                vertexList[i].x = (((buf[0] & 0xFF) << 16) | ((buf[1] & 0xFF) << 24)) >> 16;
                vertexList[i].y = (((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24)) >> 16;
                vertexList[i].z = (((buf[4] & 0xFF) << 16) | ((buf[5] & 0xFF) << 24)) >> 16;

                 //bounds
                if( minX > vertexList[i].x)
                    minX = vertexList[i].x;
                if( maxX < vertexList[i].x)
                    maxX = vertexList[i].x;
                if( minY > vertexList[i].y)
                    minY = vertexList[i].y;
                if( maxY < vertexList[i].y)
                    maxY = vertexList[i].y;
                if( minZ > vertexList[i].z)
                    minZ = vertexList[i].z;
                if( maxZ < vertexList[i].z)
                    maxZ = vertexList[i].z;
           }

            // Read UV coords
            if( -1 == tFileMgr.readData( in, 0, buf, 0, 2))
                  throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read UV count");
            uvCount =  buf[0] & 0xFF | ((buf[1] & 0xFF) << 8);

            // With a zero count no array is created, which later tells generateUVCoords to
            // synthesize UVs.
            if( uvCount > 0)
                  uvList = new tVertex2D[ uvCount];

            for( int i=0; i<uvCount; i++){
               if( -1 == tFileMgr.readData( in, 0, buf, 0, 4))
                  throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read UVs");
               uvList[i] = new tVertex2D();
               // Same signed little-endian decode as the vertices; the shift by 24 discards the
               // sign-extended high bits of buf[1].
               uvList[ i].x = (((buf[0] & 0xFF) << 16) | (buf[1] << 24)) >> 16;
               uvList[ i].y = (((buf[2] & 0xFF) << 16) | (buf[3] << 24)) >> 16;
            }

           // Read materials count
           if( -1 == tFileMgr.readData( in, 0, buf, 0, 2))
               throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read material count");
           // Each material record is a 32-byte name, a 2-byte triangle count, then 4 or 8 bytes
           // per triangle.
           int iMaterialCount = buf[0] & 0xFF | ((buf[1] & 0xFF) << 8);

           // Read materials
           int iMaterialCounter;
           for( iMaterialCounter=0; iMaterialCounter<iMaterialCount; iMaterialCounter++)
           {
               hasUVs = false;
               cpiName = null;
               tpMaterial = null;

               // Read texture filename
               if ( -1 == tFileMgr.readData( in, 0, buf, 0, 32))
                   throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read texture filename");

               // Bit 0 of the name record's last byte selects 8-byte triangle records that carry
               // UV indices, instead of 4-byte ones.
               if ( ( buf[31] & 0x01) != 0)
               {
                  hasUVs = true;

               }else hasUVs = false;
               // Uses all 32 bytes, padding included; addMaterial cuts at the last '.', so
               // trailing bytes after it are ignored.
               cpiName = new String( buf);

               // Read triangle count
               if( -1 == tFileMgr.readData( in, 0, buf, 0, 2))
                   throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read tri count for matrial: " + iMaterialCounter);
               // A zero count creates no material at all, and no triangle bytes follow it.
               int iTriCount = buf[0] & 0xFF | ((buf[1] & 0xFF) << 8);

               if( iTriCount > 0)
               {
                   // Returns null for names that map to no terrain type; those triangles must
                   // still be consumed.
                   tpMaterial= addMaterial(cpiName, iTriCount);

                   if( tpMaterial == null)
                   {
                     // Unknown texture: skip its triangle data
                     for( int i=0; i<iTriCount; i++)
                     {
                         // Reads and discards each record only to keep the stream aligned for the
                         // next material.
                         if( -1 == tFileMgr.readData( in, 0, buf, 0, hasUVs ? 8 : 4))
                             throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read vertex/UV indices for matrial: " + iMaterialCounter);
                     }

                   } else {
                       // Sized from the count that addMaterial stored, equal to iTriCount.
                       tpMaterial.triangleList = new tTriangle3D[ tpMaterial.triangleCount];

                       // Special case: trees
                       if( bLoadTrees && tpMaterial.type == 9)
                       {
                           // If several type 9 materials appear, the last one read replaces the
                           // earlier tree list.
                           m_TreeMat = tpMaterial;
                           m_iTreeCount = tpMaterial.triangleCount;
                           m_TreeRenderList = new tTreeRenderInfo[m_iTreeCount];
                           for( int i=0; i<m_iTreeCount; i++)
                               m_TreeRenderList[i] = new tTreeRenderInfo();
                       }
                       // Fixed seed per material, so every load assigns the same tree types to the
                       // same triangles.
                       Random random = new Random(78);

                       for( int i=0; i < tpMaterial.triangleCount; i++) {

                           if( -1 == tFileMgr.readData( in, 0, buf, 0, hasUVs?8 : 4))
                             throw new RuntimeException( "Premature EOF detected on " + sFilename + ". Could not read vertex/UV indices for matrial: " + iMaterialCounter);

                           tpMaterial.triangleList[ i] = new tTriangle3D( hasUVs);
                           // Indices are 9 bits: the low 8 come from buf[0..2], and bit 8 from
                           // bits 0, 1, 2 of buf[3]. For example buf[0]=0x05 and buf[3]=0x01 give
                           // 0x105 = 261.
                           tpMaterial.triangleList[ i].vertex[0] = (short)((buf[0] & 0xFF) | ((buf[3] & 0x01) << 8));   // First 8 bits AND bit 9
                           tpMaterial.triangleList[ i].vertex[1] = (short)((buf[1] & 0xFF) | ((buf[3] & 0x02) << 7));
                           tpMaterial.triangleList[ i].vertex[2] = (short)((buf[2] & 0xFF) | ((buf[3] & 0x04) << 6));

                           // Check edge status
                           tpMaterial.triangleList[i].edgeShared[0] = ((buf[3] & 0x20) != 0);
                           // Bits 5, 6 and 7 of the flag byte mark edges 0, 1 and 2 as shared.
                           tpMaterial.triangleList[i].edgeShared[1] = ((buf[3] & 0x40) != 0);
                           tpMaterial.triangleList[i].edgeShared[2] = ((buf[3] & 0x80) != 0);

                           // Special case: insert trees
                           if( bLoadTrees && tpMaterial.type == 9) {
                               // Use the average of the three vertices as the center point

                               m_TreeRenderList[ i].worldPos.x = (((vertexList[tpMaterial.triangleList[i].vertex[0]].x)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[1]].x)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[2]].x))/3);
                               // Integer division truncates, e.g. x values 10, 20 and 31 give 61/3
                               // = 20.
                               m_TreeRenderList[ i].worldPos.y = (((vertexList[tpMaterial.triangleList[i].vertex[0]].y)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[1]].y)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[2]].y))/3);
                               m_TreeRenderList[ i].worldPos.z = (((vertexList[tpMaterial.triangleList[i].vertex[0]].z)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[1]].z)
                                                               + (vertexList[tpMaterial.triangleList[i].vertex[2]].z))/3);

                               // Chooses one of tEngine.m_TreeCount tree variants from the seeded
                               // sequence.
                               m_TreeRenderList[i].type = (byte)(Math.abs( random.nextInt()) % tEngine.m_TreeCount);
                            }
                            if( hasUVs) {
                                // UV indices are 10 bits: the high two come from bit pairs 0-1,
                                // 2-3 and 4-5 of buf[7], shifted up to bits 8-9. For example
                                // buf[4]=0x10 and buf[7]=0x02 give 0x210 = 528.
                                tpMaterial.triangleList[ i].uvCoords[0] = (short)((buf[4] & 0xFF) | ((buf[7] & 0x03) << 8));
                                tpMaterial.triangleList[ i].uvCoords[1] = (short)((buf[5] & 0xFF) | ((buf[7] & 0x0C) << 6));
                                tpMaterial.triangleList[ i].uvCoords[2] = (short)((buf[6] & 0xFF) | ((buf[7] & 0x30) << 4));
                            }
                       }
                   }
               }
           }
       }

       catch( Exception e)     {
           // Rethrown as a plain RuntimeException with only the message, so callers cannot tell
           // EOF apart from other causes by type.
           e.printStackTrace();
           throw new RuntimeException( e.getMessage());
       }
       finally    {
           // The stream is closed on success and on failure; a failure to close is swallowed so it
           // cannot mask the original error.
           try { in.close(); } catch ( Exception e) {}
           in = null;
           System.gc();
       }
    }

    /**
     * Must run before stage two, since UV generation reads the normals computed here.
     */
    public final void initDataStageOne()
    {
        computeMaterialNormals();
    }

    /**
     * Reordering only relinks materials and does not touch triangles, so the UVs come out the same
     * either way.
     */
    public final void initDataStageTwo()
    {
        reorderMaterial();
        generateUVCoords();
    }

    /**
     * The reused info object is a query: x and z go in, and y and type are read back after each
     * tEngine.getTerrainInfo call.
     */
    public final void initDataStageThree()
    {
        tObject3DInfo objTerrainInfo = new tObject3DInfo();

        objTerrainInfo.x = teePos.x;
        objTerrainInfo.z = teePos.z;
        // Looks up the terrain at the tee's x,z; a type other than 7 (tee) only prints a warning,
        // and the height is still applied.
        tEngine.getTerrainInfo(this, objTerrainInfo);
        teePos.y = objTerrainInfo.y;
        if (objTerrainInfo.type != 7) { // tee
            System.out.println("<WARNING>: Tee position is not on tee patch");
        }

        objTerrainInfo.x = holePos.x;
        objTerrainInfo.z = holePos.z;
        tEngine.getTerrainInfo(this, objTerrainInfo);
        holePos.y = objTerrainInfo.y;
        if(objTerrainInfo.type != 2) { // green
            System.out.println("<WARNING>: Hole position is not on green patch");
        }
    }

    /**
     * Computes one fixed-point normal per triangle of every material, where a unit component
     * equals 65536.
     */
    private final void computeMaterialNormals()
    {
        int iLen;
        long iX;
        long iY;
        long iZ;

        tVertex3D tpV1 = new tVertex3D();
        tVertex3D tpV2 = new tVertex3D();
        tVertex3D tpV3 = new tVertex3D();
        tMaterial3D tpFloodMaterial = null;

        try
        {
            tpFloodMaterial = firstMaterial;
            while( tpFloodMaterial != null)
            {
                for( int i=0; i<tpFloodMaterial.triangleCount; i++)
                {
                    // Get vertices
                    tpV1.copy( vertexList[ tpFloodMaterial.triangleList[ i].vertex[0]]);
                    tpV2.copy( vertexList[ tpFloodMaterial.triangleList[ i].vertex[1]]);
                    tpV3.copy( vertexList[ tpFloodMaterial.triangleList[ i].vertex[2]]);

                    // Compute normal
                    tpFloodMaterial.triangleList[ i].normal.x = (((tpV1.z - tpV2.z)*(tpV3.y - tpV2.y)
                                                                  - (tpV1.y - tpV2.y)*(tpV3.z - tpV2.z)) >> 4);
                    // The three components form the cross product (V1−V2)×(V3−V2), scaled down by
                    // 16 through the shift by 4.
                    tpFloodMaterial.triangleList[ i].normal.y = (((tpV1.x - tpV2.x)*(tpV3.z - tpV2.z)
                                                                  - (tpV1.z - tpV2.z)*(tpV3.x - tpV2.x)) >> 4);
                    tpFloodMaterial.triangleList[ i].normal.z = (((tpV1.y - tpV2.y)*(tpV3.x - tpV2.x)
                                                                  - (tpV1.x - tpV2.x)*(tpV3.y - tpV2.y)) >> 4);

                    // Normalize. Large triangles are first halved in all three components, which
                    // keeps the direction, until the sum of squares below fits an int.
                    while( tMath.ABS(tpFloodMaterial.triangleList[i].normal.x) > 26754 || tMath.ABS(tpFloodMaterial.triangleList[i].normal.y) > 26754
                           || tMath.ABS(tpFloodMaterial.triangleList[i].normal.z) > 26754)
                    {
                        // 3 × 26754² = 2,147,329,548, just under Integer.MAX_VALUE, which is why
                        // 26754 is the limit.
                        tpFloodMaterial.triangleList[i].normal.x >>= 1;
                        tpFloodMaterial.triangleList[i].normal.y >>= 1;
                        tpFloodMaterial.triangleList[i].normal.z >>= 1;
                    }
                    // Integer length of the possibly halved vector, used as the divisor below.
                    iLen = tMath.SQRT_Int(tpFloodMaterial.triangleList[i].normal.x * tpFloodMaterial.triangleList[i].normal.x +
                                          tpFloodMaterial.triangleList[i].normal.y * tpFloodMaterial.triangleList[i].normal.y +
                                          tpFloodMaterial.triangleList[i].normal.z * tpFloodMaterial.triangleList[i].normal.z);

                    if( iLen > 0)
                    {
                        // Scaling by 256 before dividing and by 256 after gives a result of 65536
                        // per unit: (0,300,0) has length 300, 300<<8 = 76800, 76800/300 = 256, and
                        // 256<<8 = 65536.
                        iX = tpFloodMaterial.triangleList[i].normal.x << 8;
                        iY = tpFloodMaterial.triangleList[i].normal.y << 8;
                        iZ = tpFloodMaterial.triangleList[i].normal.z << 8;

                        tpFloodMaterial.triangleList[i].normal.x = (int)((iX/iLen) << 8);
                        tpFloodMaterial.triangleList[i].normal.y = (int)((iY/iLen) << 8);
                        tpFloodMaterial.triangleList[i].normal.z = (int)((iZ/iLen) << 8);

                        // Components beyond one unit are replaced: x and z by ±4096 with their
                        // sign, and y by 65536 whatever its sign.
                        if( tpFloodMaterial.triangleList[i].normal.x > 65536)
                            tpFloodMaterial.triangleList[i].normal.x = 4096;
                        else if( tpFloodMaterial.triangleList[i].normal.x < -65536)
                            tpFloodMaterial.triangleList[i].normal.x = -4096;

                        if( tpFloodMaterial.triangleList[i].normal.y > 65536 || tpFloodMaterial.triangleList[i].normal.y < -65536)
                            tpFloodMaterial.triangleList[i].normal.y = 65536;

                        if( tpFloodMaterial.triangleList[i].normal.z > 65536)
                            tpFloodMaterial.triangleList[i].normal.z = 4096;
                        else if( tpFloodMaterial.triangleList[i].normal.z < -65536)
                            tpFloodMaterial.triangleList[i].normal.z = -4096;
                    }
                    else
                    {   // Zero length normal... degenerate triangle
                        // x and z keep only their sign as ±4096, 0 stays 0, and y is forced to
                        // 65536.
                        if( tpFloodMaterial.triangleList[i].normal.x > 0)
                            tpFloodMaterial.triangleList[i].normal.x = 4096;
                        else if( tpFloodMaterial.triangleList[i].normal.x < 0)
                            tpFloodMaterial.triangleList[i].normal.x = -4096;

                        tpFloodMaterial.triangleList[i].normal.y = 65536;

                        if( tpFloodMaterial.triangleList[i].normal.z > 0)
                            tpFloodMaterial.triangleList[i].normal.z = 4096;
                        else if( tpFloodMaterial.triangleList[i].normal.z < 0)
                            tpFloodMaterial.triangleList[i].normal.z = -4096;
                    }
                }

                // Next material
                tpFloodMaterial = tpFloodMaterial.nextMaterial;
            }
        }
        catch( Exception e) {
            // The message names this stage; the original exception is not attached.
            throw new RuntimeException( "Precomputation of normals encountered exception: " + e.getMessage());
        }
    }

    /**
     * Builds one UV per vertex from the normals of the triangles touching it, then points each
     * triangle's UV indices at its vertex indices.
     */
    private final void generateUVCoords()
    {
        tTriangle3D tpTriangle = null;
        tVertex2D tpUV = null;
        tMaterial3D tpFloodMaterial = null;
        int iFaceCounter;

        int i, j;

        // Only generate if needed
        if( uvList != null)
            return;

        // Generate final UV coords
        uvCount = vertexCount;
        // UV indices equal vertex indices from here on, so the counts must match.
        uvList = new tVertex2D[ uvCount];

        for( i=0; i<uvCount; i++)
            uvList[i] = new tVertex2D();

        // Scans every triangle for every vertex, so the cost grows with vertices × triangles.
        for( i=0; i< uvCount; i++)    {
            tpUV = uvList[i];

            iFaceCounter = 0;
            tpFloodMaterial = firstMaterial;
            while( tpFloodMaterial != null)        {
                for( j=0; j<tpFloodMaterial.triangleCount; j++)            {
                    tpTriangle = tpFloodMaterial.triangleList[ j];
                    if( tpTriangle.vertex[ 0] == i || tpTriangle.vertex[ 1] == i || tpTriangle.vertex[ 2] == i) {
                        // Example for a vertex on two triangles, one with normal x=4096, z=0 and
                        // one with x=0, z=-1024: 16 + 2 = 18, and then 100 − (18×3)/2 = 73.
                        tpUV.y += ( -tpTriangle.normal.z >> 9)+( tpTriangle.normal.x >> 8);
                        iFaceCounter++;
                    }
                }
                tpFloodMaterial = tpFloodMaterial.nextMaterial;
            }

            // Compute final pattern coords
            if( iFaceCounter != 0)
                tpUV.y = 100 - ((tpUV.y * 3) / iFaceCounter);

            // Clamp pattern coords
            if( tpUV.y < 8)
                tpUV.y = 8;

            if( tpUV.y > 247)
                tpUV.y = 247;
        }

        // Finish UV coords
        tpFloodMaterial = firstMaterial;
        while( tpFloodMaterial != null)        {
            for( i=0; i<tpFloodMaterial.triangleCount; i++)        {
                tpTriangle = tpFloodMaterial.triangleList[ i];
                // Assigns the same array object, so each UV index equals its vertex index, and a
                // later change to one changes both.
                tpTriangle.uvCoords = tpTriangle.vertex;
            }

            tpFloodMaterial = tpFloodMaterial.nextMaterial;
        }
    }

    /**
     * Maps a file texture name to a terrain material and appends it to the list; returns null for
     * unknown names.
     */
    protected tMaterial3D addMaterial(String cpiName, int triangleCount)
    {
	    String sShortName;
        int nExtOffset;
        tMaterial3D tpTerrain;
        byte iType;

        // Munge filename:
        nExtOffset = cpiName.lastIndexOf('.');
        // Everything from the last '.' on is replaced, e.g. "green.tga" plus padding becomes
        // "green.cpi". A name with no '.' makes substring throw, which loadBIN reports as a load
        // failure.
        sShortName = cpiName.substring( 0, nExtOffset);
        sShortName += ".cpi";

        // Determine texture type
        iType = texNameToTerrainType( sShortName);

        // Unknown texture
        if( iType == 0)
            return null;

        // Alloc material
        tpTerrain = new tMaterial3D();
        // loadBIN allocates triangleList from this count.
        tpTerrain.triangleCount = triangleCount;
        tpTerrain.type = iType;

        switch( iType)
        {
        case 2: // green
        case 7: // tee
            // Pairs of types share one texture: green and tee here, rough and trees, and sandtrap
            // and desert below.
            if(m_TexGreen == null)
                m_TexGreen = new tTexture("green.cpi");
            tpTerrain.texture = m_TexGreen;
            break;

        case 3: // rough
        case 9: // trees
            if (m_TexRough == null)
                m_TexRough = new tTexture("rough.cpi");
            tpTerrain.texture = m_TexRough;
            break;

        case 4: // sandtrap
        case 6: // desert
            if (m_TexSandtrap == null)
                m_TexSandtrap = new tTexture("sandtrap.cpi");
            tpTerrain.texture = m_TexSandtrap;
            break;

        case 8: // water
            // Uses the engine's water texture rather than a cached one of its own.
            tpTerrain.texture = tEngine.m_OutOfBoundsWater;
            break;

        default:
            // Fairway and cliff get a new texture per material, loaded under the munged name.
            tpTerrain.texture = new tTexture( sShortName);
        }

        // Append terrain material to internal terrain list
        if (firstMaterial != null)
        {
          tMaterial3D tpFloodMaterial;
          // Walks to the tail on every call so materials keep file order until reorderMaterial
          // runs.
          for( tpFloodMaterial=firstMaterial; tpFloodMaterial.nextMaterial != null; tpFloodMaterial=tpFloodMaterial.nextMaterial) ;
          tpFloodMaterial.nextMaterial = tpTerrain;
        }
        else
        {
            firstMaterial = tpTerrain;
        }

        return tpTerrain;
    }

 	// Reorder materials in list into a fixed drawing order by terrain type:
	// cliff, water, rough, trees, tee, desert, sandtrap, fairway, green
	private void reorderMaterial()
    {
        int idx;

        int iTerrainCount = 9;
        tMaterial3D[] terrainList = new tMaterial3D[iTerrainCount];
        tMaterial3D tpFloodMaterial = null;
        tMaterial3D tpCurTerrainMat = null;
        tMaterial3D tpLastMat = null;

        // Fill new list
        tpFloodMaterial = firstMaterial;
        tpCurTerrainMat = tpFloodMaterial;

        // Each material is dropped into the slot for its type; tpCurTerrainMat always equals
        // tpFloodMaterial here.
        while( tpFloodMaterial != null) {
            switch( tpCurTerrainMat.type) {
            case 5: // cliff
                terrainList[0] = tpCurTerrainMat;
                break;

            case 8: // water
                terrainList[1] = tpCurTerrainMat;
                break;

            case 3: // rough
                terrainList[2] = tpCurTerrainMat;
                break;

            case 9: // trees
                terrainList[3] = tpCurTerrainMat;
                break;

            case 7: // tee
                terrainList[4] = tpCurTerrainMat;
                break;

            case 6: // desert
                terrainList[5] = tpCurTerrainMat;
                break;

            case 4: // sandtrap
                terrainList[6] = tpCurTerrainMat;
                break;

            case 1: // fairway
                terrainList[7] = tpCurTerrainMat;
                break;

            case 2: // green
                terrainList[8] = tpCurTerrainMat;
                break;
            default:        
            }

            tpFloodMaterial = tpFloodMaterial.nextMaterial;
            tpCurTerrainMat = tpFloodMaterial;
        }

        // Set first terrain
        firstMaterial = null;
        tpLastMat = null;

        // Rebuild list
        for( idx=0; idx<iTerrainCount; idx++)
        {
            // Non-empty slots are linked in index order, which sets the drawing order; empty slots
            // are skipped.
            if( firstMaterial == null && terrainList[idx] != null)
            {
                firstMaterial = terrainList[idx];
                tpLastMat = terrainList[idx];
            }
            else if( terrainList[idx] != null)
            {
                tpLastMat.nextMaterial = terrainList[idx];
                tpLastMat = terrainList[idx];
            }
        }

        // Finish list
        tpLastMat.nextMaterial = null;
    }
    /**
     * Exact, case-sensitive match on the full name; anything else returns 0, which addMaterial
     * treats as unknown.
     */
    public final static byte texNameToTerrainType( String cpiFileName)
    {
        // Check for validity
    	if( cpiFileName.compareTo( "fairway_a.cpi") == 0)
            return 1;
        else if( cpiFileName.compareTo( "green.cpi") == 0)
            return 2;
        else if( cpiFileName.compareTo( "rough.cpi") == 0)
            return 3;
        else if( cpiFileName.compareTo( "sandtrap.cpi") == 0)
            return 4;
        else if( cpiFileName.compareTo( "cliff.cpi") == 0)
            return 5;
        else if( cpiFileName.compareTo( "desert.cpi") == 0)
            return 6;
        else if( cpiFileName.compareTo( "tee.cpi") == 0)
            return 7;
        else if( cpiFileName.compareTo( "water.cpi") == 0)
            return 8;
        else if( cpiFileName.compareTo( "trees.cpi") == 0)
            return 9;
        else
            return 0;
    }
 }

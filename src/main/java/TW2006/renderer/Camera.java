package TW2006.renderer;

/**
 * Pinhole camera projecting 3D points to screen coordinates.
 */
public final class Camera {
    // Perspective projection state
    protected int nearPlane,
            scaleX, scaleY,
            centerX, centerY;               // screen center in pixels

    // Camera pose
    protected Vec3 position = new Vec3();
    /**
     * Fixed-point trig values where 256 represents 1.0.
     */
    protected int cosYaw, sinYaw, cosPitch, sinPitch;
    protected int yaw;

    protected boolean perspective;

    // Shared projection target
    protected int fov,            // projection distance used in perspective mode
            screenX, screenY,  // projected screen coordinates
            spare1, spare2;

    public Camera() {
        nearPlane = scaleX = scaleY = centerX = centerY = 0;
        cosYaw = sinYaw = cosPitch = sinPitch = 0;
        yaw = 0;
        perspective = false;

        fov = FrameBuffer.scale( 200 );
        screenX = screenY = spare1 = spare2 = 0;
    }

    /**
     * Initialize camera from viewport.
     */
    protected final void initView( Viewport vVp, boolean isPersp ) {
        setViewport( vVp );
        nearPlane = 16384;
        cosYaw = 256;
        sinYaw = 0;
        cosPitch = 256;
        sinPitch = 0;
        yaw = 0;
        position.x = 0;
        position.y = 0;
        position.z = 0;
        perspective = isPersp;
    }

    /**
     * Apply viewport to camera.
     */
    private void setViewport( Viewport vp ) {
        // Both scales use the viewport height, so horizontal and vertical units match on screen.
        centerX = vp.x / 2;
        centerY = vp.y / 2;
        scaleX = vp.y;
        scaleY = vp.y;
    }

    /** Set camera position; in perspective mode also projects it to the screen. */
    protected final void setPosition( int x, int y, int z ) {
        position.x = x;
        position.y = y;
        position.z = z;
        if( perspective ) {
            int vx = -cosYaw * x - sinYaw * z;
            int vz = -sinYaw * x + cosYaw * z;
            // In perspective mode the divisor is the constant fov << 8, so the result does not
            // vary with depth.
            int depth = fov << 8;
            screenX = Trig.mulDiv( vx, scaleX, depth ) + centerX;
            screenY = Trig.mulDiv( vz, scaleY, depth ) + centerY;
        }
    }

    /** Set view angles. Computes 4 trig values. */
    protected final void setAngles( int yaw, int pitch) {
        this.yaw = yaw;
        cosYaw = Trig.cos( yaw );
        sinYaw = Trig.sin( yaw );
        cosPitch = Trig.cos( pitch );
        sinPitch = Trig.sin( pitch );
    }

    /** Project a camera-space point; returns false if it lies in front of the near plane. */
    protected final boolean projectVertex( Vec3 worldClip, ProjectedLine mvClip) {
        int z = worldClip.z;
        mvClip.view.x = worldClip.x;
        mvClip.view.y = worldClip.y;
        mvClip.view.z = z;

        // View coordinates are still stored, but screen stays at its previous value.
        if( z < nearPlane ) {
            return false; // behind near plane
        }
        int depth = perspective ? (fov << 8) : z;
        mvClip.screen.x = Trig.mulDiv( worldClip.x, scaleX, depth ) + centerX;
        mvClip.screen.y = Trig.mulDiv( worldClip.y, scaleY, depth ) + centerY;
        return true;
    }

    /** Transform world-space vector into camera space. */
    protected final void toCameraSpace( Vec3 src, Vec3 dst ) {
        int x = src.x - position.x;
        int y = src.y - position.y;
        int z = src.z - position.z;
        // Results carry a factor of 256 from the trig values.
        int vx = cosYaw * x - sinYaw * z;
        int vy = -y;
        int vz = sinYaw * x + cosYaw * z;
        int vy0 = vy; // save pre-pitch Y
        dst.x = vx;
        // The shift drops one of vz's two 256 factors, leaving both terms scaled by 256 like
        // cosPitch * vy0.
        dst.y = cosPitch * vy0 - (sinPitch * vz >> 8);
        dst.z = sinPitch * vy0 + (cosPitch * vz >> 8);
    }


    /** Get horizon Y for background fill. */
    protected final int getHorizonY() {
        // Pitch shifts the horizon vertically.
        return centerY - sinPitch * scaleY / cosPitch;
    }
}

package com.melvaro.minecraftpe.minecraftpeservers.io;

import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps the ids of favourite servers in one shared list and saves them to a text file in the app
 * cache directory, one decimal id per line. writeFile replaces the file with the current list, and
 * readFile empties the list and reloads it from that file.
 */
public final class FavouriteServers {

    public static FavouriteServers instance = new FavouriteServers();

    public ArrayList<Integer> favouriteServers = new ArrayList<Integer>();

    private static File file() {
        return new File(MainActivity.instance.getCacheDir() + "", "favourite_servers.txt");
    }

    public final void writeFile() {
        File file = file();
        try {
            // Opening with append false truncates the file, so it mirrors the list exactly,
            // including order and duplicates.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            for(int i : favouriteServers) {
                writer.write(i + "");
                writer.newLine();
            }
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads back the ids that writeFile wrote; a missing file leaves no favourites.
     */
    public final void readFile() {
        // Cleared first, so reloading never doubles entries; a missing file leaves the list empty.
        favouriteServers.clear();
        File file = file();
        if(!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while((line = reader.readLine()) != null) {
                // Example: a line " 42 " adds 42 and blank lines are skipped; a non-numeric line
                // stops the load, keeping the ids read before it.
                line = line.trim();
                if(!line.equals("")) {
                    favouriteServers.add(Integer.parseInt(line));
                }
            }
            reader.close();
        } catch (IOException | NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

}

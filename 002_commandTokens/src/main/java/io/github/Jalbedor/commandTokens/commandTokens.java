package io.github.Jalbedor.commandTokens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It keeps three YAML files in the data folder, and perm and econ are static
 * so the command executor can reach them through the class.
 */
public final class commandTokens extends JavaPlugin {
	public static Permission perm = null;
	public static Economy econ = null;
	
	File tokensFile;
	File playersFile;
	File configFile;
	
	FileConfiguration tokens;
	FileConfiguration players;
	FileConfiguration config;
	// true once loadYamls has read all three files; until then the configs are neither used nor saved
	boolean loaded;
	
	private commandTokensCommandExecutor tokensCommand;
	
	@Override
    public void onDisable(){
		//save players to file on disable
		if(loaded){
			saveYamls();
		}
		getServer().getConsoleSender().sendMessage("[commandTokens] Disabled!");
    }
	
	@Override
	public void onEnable(){
		
		// The File fields must be set before firstRun and loadYamls, which both read them.
		tokensFile = new File(getDataFolder(), "tokens.yml");
		playersFile = new File(getDataFolder(), "players.yml");
		configFile = new File(getDataFolder(), "config.yml");
		
		//copy the yml's to their respective files .
		try{
			// Default files are copied before loading, so that on first start loadYamls finds
			// files to read.
			firstRun();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		tokens = new YamlConfiguration();
		players = new YamlConfiguration();
		config = new YamlConfiguration();
		
		loadYamls();
		// A file that failed to load leaves its config empty, so the plugin stops here.
		if(!loaded){
			return;
		}
		//set up permissions
		setupPermissions();
		
		//check if economy is to be used
		String useEconomy = config.getConfigurationSection("config").getString("useEconomy");
		
		//if yes then load it up
		if(useEconomy.equalsIgnoreCase("true")){
			setupEconomy();
		}
		
		// The same saveInterval value is also the number of minutes that calcTimeLeft adds to each
		// timer on every run.
		int saveInterval = config.getConfigurationSection("config").getInt("saveInterval");
		
		//from minutes to ticks.
		int saveIntervalTicks = saveInterval*20*60;

		getServer().getConsoleSender().sendMessage("[commandTokens] Enabled!");
		new commandTokensListeners(this);
		this.tokensCommand = new commandTokensCommandExecutor(this);
		this.getCommand("tokens").setExecutor(tokensCommand);
		// The interval is used as both the first delay and the period; for example, 5 minutes
		// gives 5*20*60 = 6000 ticks, at 20 ticks per second.
		getServer().getScheduler().runTaskTimer(this, new Runnable(){
            public void run(){
                // recalculate time left
            	calcTimeLeft();
            }
        }, saveIntervalTicks, saveIntervalTicks);
	}
	//check if yml's exist, if not, set them
	private void firstRun() throws Exception{
	    // An existing file is never overwritten, so edits made on the server survive restarts.
	    if(!configFile.exists()){
	        configFile.getParentFile().mkdirs();
	        copy(getResource("config.yml"), configFile);
	    }
	    
	    if(!playersFile.exists()){
	        playersFile.getParentFile().mkdirs();
	        copy(getResource("players.yml"), playersFile);
	    }
	    
	    if(!tokensFile.exists()){
	        tokensFile.getParentFile().mkdirs();
	        copy(getResource("tokens.yml"), tokensFile);
	    }
	}
	
	//copies input stream to a file
	private void copy(InputStream in,File file){
	    try{
	        OutputStream out=new FileOutputStream(file);
	        byte[] buf=new byte[1024];
	        int len;
	        // The data is copied in 1024-byte chunks until read returns -1 at end of stream.
	        while ((len=in.read(buf))>0){
	        	out.write(buf, 0, len);
	        }
	        out.close();
	        in.close();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
	}
	
	//save the yaml configurations to their respective files.
	public void saveYamls(){
		// The files are saved in order, so an IOException on one skips the files after it.
		try{
			config.save(configFile);
			players.save(playersFile);
			tokens.save(tokensFile);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	//load the yaml configurations.
	public void loadYamls(){
		try{
			config.load(configFile);
			players.load(playersFile);
			tokens.load(tokensFile);
			loaded = true;
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//the function called to actually use a token (execute the command associated with it)
	public int useToken (String playerName, String tokenName){
		//grab the useEconomy config option
		String useEconomy = config.getConfigurationSection("config").getString("useEconomy");
		//get the command from the token section in the tokens .yml file
		String command = tokens.getConfigurationSection("Tokens").getString(tokenName+".command");
		//split the command into an array using spaces
		String[] commandArray = command.split(" ");
		//create a StringBuilder, command cannot be a string since it will change.
		StringBuilder sbCommand = new StringBuilder();
		//loop through each word in the array from a spaced command, check for the %player variable
		for(int i=0; i<commandArray.length; i++){
			// Only a whole space-separated word equal to %player is replaced; for player Steve,
			// "give %player diamond 1" becomes "give Steve diamond 1 ", with a trailing space.
			if(commandArray[i].equals("%player")){
				sbCommand.append(playerName);
				sbCommand.append(" ");
			} else {
				sbCommand.append(commandArray[i]);
				sbCommand.append(" ");
			}
		}
		//if economy is not in use, make sure player has a token, then execute command
		if(useEconomy.equalsIgnoreCase("false")){
			//get amount of tokens for the particular player+prticular token from file
			int playerTokens = players.getConfigurationSection("Players").getInt(playerName+"."+tokenName+".quantity");
			// A missing quantity entry reads as 0, so a player without an entry gets 2.
			if(playerTokens>0){
				//execute command with sbCommand
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());
				//decrement player's token number in file
				int newTokens=playerTokens-1;
				// The new quantity is held in memory and reaches disk on the next players save.
				players.set("Players."+playerName+"."+tokenName+".quantity", newTokens);
				return 1;
			} else {
				return 2; //no more tokens
			}
		} else if(useEconomy.equalsIgnoreCase("true")){
			//make sure player can afford it as well
			double cost = tokens.getConfigurationSection("Tokens").getDouble(tokenName+".cost");
			//get players current token amount
			int playerTokens = players.getConfigurationSection("Players").getInt(playerName+"."+tokenName+".quantity");
			// Funds are checked before tokens, so a player who is short of money gets 3 even with
			// zero tokens.
			if(econ != null && econ.has(playerName, cost)){
				if(playerTokens>0){
					//execute command
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());
					//decrement tokens
					int newTokens=playerTokens-1;
					//subtract cash from player via vault
					econ.withdrawPlayer(playerName, cost);
					//save new token amount to file
					players.set("Players."+playerName+"."+tokenName+".quantity", newTokens);
					return 1;
				} else {
					return 2; //player has no more tokens
				}
			} else {
				return 3; //player cant afford the token
			}
		}
		return 4; //cosnfig is not setup properly
	}
	
	/**
	 * Runs every saveInterval minutes, so timer and minutes are both counted in minutes. For
	 * example, with minutes 30 and interval 5, the sixth run reaches 30 and grants a token.
	 */
	public void calcTimeLeft(){
		//get the save interval for the players, this amount of time will be added to all timers.
		int timePassed = config.getConfigurationSection("config").getInt("saveInterval");
		
		//get an array with the names of all tokens
		Set<String> listOfTokens = tokens.getConfigurationSection("Tokens").getKeys(false);
        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);
        
        //get list of online players
        Player[] onlinePlayerList = Bukkit.getServer().getOnlinePlayers();
        
        //grab all online players
        List<String> playerList = new ArrayList<String>();
        // This list and onlinePlayerList are indexed by the same i, so messages are sent by
        // position.
        for (Player player :Bukkit.getServer().getOnlinePlayers()){
        	playerList.add(player.getName());
        }
        String[] playerName = playerList.toArray(new String[playerList.size()]);
        //loop through each player
        for (int i=0; i<playerName.length; i++){
        	//loop through each defined tokens
			for (int c=0;c<tokenList.length; c++){
				//get this players %timer value for cuurent token, add to it the amount of time passed
				int currentTime = players.getConfigurationSection("Players").getInt(playerName[i]+"."+tokenList[c]+".timer");
				// A missing timer entry reads as 0.
				currentTime=currentTime+timePassed;
				//the amount of time needed to get token
				int timeNeeded = tokens.getConfigurationSection("Tokens").getInt(tokenList[c]+".minutes");
				//the amount of said tokens the player has.
				int currentTokens = players.getConfigurationSection("Players").getInt(playerName[i]+"."+tokenList[c]+".quantity");
				//max amount allowed for that specific token
				int maxTokens = tokens.getConfigurationSection("Tokens").getInt(tokenList[c]+".maxQuantity");
				//if the %timer for the player has reached the time needed
				if (currentTime>timeNeeded-1){
					if(currentTokens<maxTokens){
						//increment the current tokens for that player by 1
						int newTokens = currentTokens+1;
						//save to file
						players.set("Players."+playerName[i]+"."+tokenList[c]+".quantity", newTokens);
						players.set("Players."+playerName[i]+"."+tokenList[c]+".timer", 0);
						//tell player they eanred a new token
						onlinePlayerList[i].sendMessage(ChatColor.GOLD + "you have earned a " + tokenList[c] + " !");
					}
					// At the cap, the timer is reset anyway, so time does not build up while the
					// player is full.
					if(currentTokens>=maxTokens){
						players.set("Players."+playerName[i]+"."+tokenList[c]+".timer", 0);
					}
				} 
				if(currentTime<timeNeeded){
					//not enough time yet, store the updated timer
					players.set("Players."+playerName[i]+"."+tokenList[c]+".timer", currentTime);
				}
			}
		}
		try {
			players.save(playersFile);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Every defined token is listed, including those the player has none of, which show as 0.
	 */
	public void checkTokenStatus(CommandSender sender, String name){
		//get an array with the names of all tokens
		Set<String> listOfTokens = tokens.getConfigurationSection("Tokens").getKeys(false);
        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);
        //loop through each token
        for (int c=0;c<tokenList.length;c++){
        	//get amount for token tokenList[c] from file
        	int tokenAmount = players.getConfigurationSection("Players").getInt(name+"."+tokenList[c]+".quantity");
        	//tell player their token number fort that specific token
        	sender.sendMessage(ChatColor.GOLD + "you have " + tokenAmount + " " + tokenList[c] + " tokens");
        }
	}
	
	/**
	 * This empties the Players section in memory only; nothing is saved here.
	 */
	public void cleanPlayerConfig(){
		//remove previous data thats associated to players as the data is going to be rewritten anyway
		players.createSection("Players");
	}
	
	//sets the entry for a player in players yml when they are not in it yet, then saves
	public void initPlayerConfig(String name){
		//check if player within file, if nto then set the entry for them
		if(!players.contains("Players."+name)){
			players.createSection("Players."+name);
		}
		// The players file is saved on every call, whether or not an entry was touched.
		try{
			players.save(playersFile);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	//checks if player is online, takes player name.
	public boolean isPlayerOnline(String playerName){
		// This matches the exact name only.
		if(Bukkit.getPlayerExact(playerName)==null){
			return false;
		} else {
			return true;
		}
	}
	
	//print command help to player. called when needed.
	public void printHelp(CommandSender sender){
		sender.sendMessage(ChatColor.RED + "*****************************");
		sender.sendMessage(ChatColor.RED + "*" + ChatColor.BLUE + "COMMAND TOKENS COMMANDS" + ChatColor.RED + "*");
		sender.sendMessage(ChatColor.RED + "*****************************");
		sender.sendMessage(ChatColor.BLUE + "/tokens check");
		sender.sendMessage(ChatColor.BLUE + "/tokens use [name of token]");
	}

    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            perm = permissionProvider.getProvider();
        }
        // perm stays null when no Vault permission provider is registered.
        return (perm != null);
    }
	
	private boolean setupEconomy(){
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			econ = economyProvider.getProvider();
		}
		return (econ != null);
	}
}
